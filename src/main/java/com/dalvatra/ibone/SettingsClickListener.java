/*
 * Opens DisplaySettingsActivity on tap, through an explicit Intent started from the FlipActivity.
 */
package com.dalvatra.ibone;

import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener {
	private FlipActivity activity;

	SettingsClickListener(FlipActivity flipActivity) {
		activity = flipActivity;
	}

	public final void onClick(View view) {
		Intent intent = new Intent(activity,
				DisplaySettingsActivity.class);
		activity.startActivity(intent);
	}
}
