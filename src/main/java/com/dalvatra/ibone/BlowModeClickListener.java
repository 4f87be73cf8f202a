/*
 * Handles a tap on the Blow Mode control. With a microphone, it forwards the tap to the activity's
 * blow check box; otherwise it shows an alert that only its OK button can close.
 */
package com.dalvatra.ibone;

import android.app.AlertDialog;
import android.view.View;

final class BlowModeClickListener implements View.OnClickListener {
	private FlipActivity activity;

	BlowModeClickListener(FlipActivity flipActivity) {
		activity = flipActivity;
	}

	public final void onClick(View view) {
		if (activity.hasMicrophone) {
			activity.blowCheckBox.performClick();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			// setCancelable(false) stops the back key from dismissing the alert, so
			// BlowModeCancelListener is the only way out.
			builder.setMessage(
					"Sorry. You need a microphone to use Blow Mode!").setCancelable(false)
					.setPositiveButton("OK",
							new BlowModeCancelListener(this));
			builder.create().show();
		}
	}
}
