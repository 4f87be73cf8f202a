package com.dalvatra.ibone;

import android.view.animation.Animation;

final class RemoveViewOnAnimationEnd implements Animation.AnimationListener {
    private iBone owner;

    RemoveViewOnAnimationEnd(iBone owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation2) {
		owner.rootLayout.removeView(owner.songListPlate);
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation2) {
	}
	
	@Override
	public final void onAnimationStart(Animation animation2) {
	}
}
