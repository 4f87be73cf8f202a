/*
 * Click listener that passes the clicked view to the buy-button handler of the activity reached
 * through the song pack view's owner.
 */
package com.dalvatra.ibone;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
	private SongPackView holder;
	
	ItemClickListener(SongPackView holder) {
		this.holder = holder;
	}
	
	public final void onClick(View view) {
		SongbookSongPacksActivity.handleBuyButtonClick(this.holder.owner.activity, view);
	}
	
}
