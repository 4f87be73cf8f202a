/*
 * Ends the current screen from a dialog button by finishing the AudioTrackPlayer's context, which
 * must be an Activity for the cast to succeed.
 */
package com.dalvatra.ibone;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
	private AudioTrackPlayer owner;

	FinishDialogListener(AudioTrackPlayer audioTrackPlayer) {
		owner = audioTrackPlayer;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		((Activity) owner.context).finish();
	}
}
