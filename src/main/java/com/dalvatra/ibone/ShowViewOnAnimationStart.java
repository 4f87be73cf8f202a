/*
 * Animation listener that makes the owner's songListPlate visible when the animation starts, so it
 * shows while animating; end and repeat do nothing.
 */
package com.dalvatra.ibone;

import android.view.View;
import android.view.animation.Animation;

final class ShowViewOnAnimationStart implements Animation.AnimationListener {
    private iBone owner;

    ShowViewOnAnimationStart(iBone owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
		this.owner.songListPlate.setVisibility(View.VISIBLE);
	}
}
