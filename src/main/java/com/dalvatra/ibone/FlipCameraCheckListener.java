/*
 * Copies a check box's checked state into FlipActivity.realityFlag on every change, so that field
 * always holds the latest value.
 */
package com.dalvatra.ibone;

import android.widget.CompoundButton;

final class FlipCameraCheckListener implements CompoundButton.OnCheckedChangeListener {
	private FlipActivity activity;

	FlipCameraCheckListener(FlipActivity flipActivity) {
		activity = flipActivity;
	}

	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		activity.realityFlag = isChecked;
	}
}
