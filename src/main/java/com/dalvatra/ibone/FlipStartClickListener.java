package com.dalvatra.ibone;

import android.view.View;

final class FlipStartClickListener implements View.OnClickListener {
	private FlipActivity activity;

	FlipStartClickListener(FlipActivity flipActivity) {
		activity = flipActivity;
		return;
	}

	public final void onClick(View paramView) {
		activity.sendResultAndFinish();
		return;
	}
}
