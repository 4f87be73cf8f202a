/*
 * Dialog item listener that cancels its dialog, so any cancel listener runs and the dialog is
 * dismissed.
 */
package com.dalvatra.ibone;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener { 
	private SongbookSongPacksActivity activity;
	CancelDialogListener(SongbookSongPacksActivity activity) {
		this.activity = activity;
	}
	public final void onClick(DialogInterface dialog, int item) { 
		dialog.cancel(); 
	} 
}
