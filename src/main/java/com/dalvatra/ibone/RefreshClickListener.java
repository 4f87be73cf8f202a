package com.dalvatra.ibone;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
	private SongbookSongPacksActivity activity;
	RefreshClickListener(SongbookSongPacksActivity activity) {
		this.activity = activity;
	}
	/**
	 * Any click ends the activity through finishWithSongs, whichever view was clicked.
	 */
	public final void onClick(View arg0) {
		this.activity.finishWithSongs();
	}
	
}
