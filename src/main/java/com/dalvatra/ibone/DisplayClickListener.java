package com.dalvatra.ibone;

import android.view.View;

/**
 * Listener for make the user not have to touch the actual checkbox.
 *
 */
final class DisplayClickListener implements android.view.View.OnClickListener {
	private DisplaySettingsActivity activity;

	DisplayClickListener(DisplaySettingsActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Make clicking on the label text act like clicking on the checkbox.
	 */
	@Override
	public final void onClick(View v) {
		activity.bringToFrontBox.performClick();
	}
}
