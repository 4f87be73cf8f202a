/*
 * Closes the no-microphone alert that BlowModeClickListener shows, by cancelling the dialog when
 * its OK button is pressed.
 */
package com.dalvatra.ibone;

import android.content.DialogInterface;

final class BlowModeCancelListener implements DialogInterface.OnClickListener {
	private BlowModeClickListener owner;

	BlowModeCancelListener(BlowModeClickListener blowModeClickListener) {
		owner = blowModeClickListener;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
