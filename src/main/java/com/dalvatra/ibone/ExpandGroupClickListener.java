/*
 * Returning whether the group is expanded consumes clicks on open groups, so they stay open.
 * Clicks on collapsed groups fall through to the default expanding behaviour.
 */
package com.dalvatra.ibone;

import android.view.View;
import android.widget.ExpandableListView;

final class ExpandGroupClickListener implements ExpandableListView.OnGroupClickListener {
	private SongbookSongPacksActivity activity;
	ExpandGroupClickListener(SongbookSongPacksActivity activity) {
		this.activity = activity;
	}
	public final boolean onGroupClick(ExpandableListView list, View view, int position, long id) {
		return list.isGroupExpanded(position);
	}
}
