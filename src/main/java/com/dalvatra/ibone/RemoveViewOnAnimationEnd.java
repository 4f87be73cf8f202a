/*
 * Animation listener that removes the owner's songListPlate from rootLayout once the animation
 * ends; start and repeat do nothing.
 */
package com.dalvatra.ibone;

import android.view.animation.Animation;

final class RemoveViewOnAnimationEnd implements Animation.AnimationListener {
    private iBone owner;

    RemoveViewOnAnimationEnd(iBone owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.rootLayout.removeView(owner.songListPlate);
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
