/*
 * Dialog button listener that cancels its dialog, which fires any cancel listener set on it and
 * dismisses it.
 */
package com.dalvatra.ibone;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener { 
	private SongbookSongPacksActivity activity;
	CancelClickListener(SongbookSongPacksActivity activity) {
		this.activity = activity;
	}
	public final void onClick(DialogInterface dialog, int which) { 
		dialog.cancel(); 
	} 
}
