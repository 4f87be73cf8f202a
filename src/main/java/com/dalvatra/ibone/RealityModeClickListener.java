package com.dalvatra.ibone;

import android.app.AlertDialog;
import android.view.View;

/**
 * Turns on Reality Mode only when the device has a camera. Otherwise it shows a dialog that must
 * be closed with OK.
 */
final class RealityModeClickListener implements View.OnClickListener {
	private FlipActivity activity;

	RealityModeClickListener(FlipActivity flipActivity) {
		activity = flipActivity;
	}

	public final void onClick(View paramView) {
		if (activity.hasCamera) {
			// performClick toggles the box and fires its listeners, just as a user tap would.
			activity.realityCheckBox.performClick();
		} else {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(
					activity);
			// With setCancelable(false), the OK button is the only way to close this dialog.
			localBuilder.setMessage(
					"Sorry. You need a camera to use Reality Mode!").setCancelable(false)
					.setPositiveButton("OK",
							new RealityModeCancelListener(this));
			localBuilder.create().show();
		}
	}
}
