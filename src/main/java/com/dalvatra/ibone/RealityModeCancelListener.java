/*
 * Closes the no-camera alert that RealityModeClickListener shows, by cancelling the dialog when
 * its OK button is pressed.
 */
package com.dalvatra.ibone;

import android.content.DialogInterface;

final class RealityModeCancelListener implements DialogInterface.OnClickListener {
	private RealityModeClickListener owner;

	RealityModeCancelListener(RealityModeClickListener realityModeClickListener) {
		owner = realityModeClickListener;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
