/*
 * Back button listener that ends the songbook activity through finishWithSongs.
 */
package com.dalvatra.ibone;

import android.view.View;

final class SongbookBackClickListener implements View.OnClickListener {
	private SongbookSongPacksActivity activity;
	SongbookBackClickListener(SongbookSongPacksActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View view) {
		this.activity.finishWithSongs();
	}
	
}
