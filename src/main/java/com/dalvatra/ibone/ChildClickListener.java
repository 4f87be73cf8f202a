/*
 * Tapping any child row counts as a buy-button tap. The tapped row view goes to the activity's
 * handler, and returning true marks the click as consumed.
 */
package com.dalvatra.ibone;

import android.view.View;
import android.widget.ExpandableListView;

final class ChildClickListener implements ExpandableListView.OnChildClickListener {
	private SongbookSongPacksActivity activity;
	ChildClickListener(SongbookSongPacksActivity activity) {
		this.activity = activity;
	}
	public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id){
		SongbookSongPacksActivity.handleBuyButtonClick(this.activity, view);
		return true;
	}
}
