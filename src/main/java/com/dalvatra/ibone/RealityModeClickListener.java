/*
 * Handles a tap on the Reality Mode control. With a camera, it forwards the tap to the activity's
 * reality check box; otherwise it shows an alert that only its OK button can close.
 */
package com.dalvatra.ibone;

import android.app.AlertDialog;
import android.view.View;

final class RealityModeClickListener implements View.OnClickListener {
	private FlipActivity activity;

	RealityModeClickListener(FlipActivity flipActivity) {
		activity = flipActivity;
	}

	public final void onClick(View view) {
		if (activity.hasCamera) {
			activity.realityCheckBox.performClick();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			// setCancelable(false) stops the back key from dismissing the alert, so
			// RealityModeCancelListener is the only way out.
			builder.setMessage(
					"Sorry. You need a camera to use Reality Mode!").setCancelable(false)
					.setPositiveButton("OK",
							new RealityModeCancelListener(this));
			builder.create().show();
		}
	}
}
