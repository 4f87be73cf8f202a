/*
 * Dialog button listener that asks the owning songbook activity to cancel the current download
 * when the button is pressed.
 */
package com.dalvatra.ibone;

import android.content.DialogInterface;

final class CancelDownloadClickListener implements DialogInterface.OnClickListener { 
	private SongbookSongPacksActivity activity;
	CancelDownloadClickListener(SongbookSongPacksActivity activity){
		this.activity = activity;
	}
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.cancelDownload();
	} 
}
