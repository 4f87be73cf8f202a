/*
 * Copies a check box's checked state into FlipActivity.blowFlag on every change, so that field
 * always holds the latest value.
 */
package com.dalvatra.ibone;

import android.widget.CompoundButton;

final class FlipMicCheckListener implements CompoundButton.OnCheckedChangeListener {
	private FlipActivity activity;

	FlipMicCheckListener(FlipActivity flipActivity) {
		activity = flipActivity;
	}

	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		activity.blowFlag = isChecked;
	}
}
