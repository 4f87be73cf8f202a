/*
 * Adapts groups of SongPack lists for an expandable list; each group is a HashMap holding its list
 * under "items". Rows are SongPackView instances that receive this adapter, and recycled rows only
 * get their title updated. setPacks swaps the first group's list in place. Group headers are blank
 * TextViews.
 */
package com.dalvatra.ibone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SongPackExpandableListAdapter extends
		BaseExpandableListAdapter {
	final SongbookSongPacksActivity activity;
	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's list itself, and setPacks writes
	 * into the map it holds.
	 */
	private List groups = new ArrayList();

	public SongPackExpandableListAdapter(
			SongbookSongPacksActivity songbookSongPacksActivity,
			Context context, ArrayList groups) {
		activity = songbookSongPacksActivity;
		this.context = context;
		this.groups = groups;
	}

	private static List getItems(HashMap group) {
		return ((List) group.get("items"));
	}

	/**
	 * Swaps the items of group 0 in place without notifying; call notifyDataSetChanged afterwards.
	 * groups must hold at least one entry.
	 */
	public final void setPacks(ArrayList packs) {
		HashMap group = (HashMap) groups.get(0);
		group.put("items", packs);
	}

	public final boolean areAllItemsEnabled() {
		return true;
	}

	public final Object getChild(int groupPosition, int childPosition) {
		return getItems((HashMap) groups.get(groupPosition))
				.get(childPosition);
	}

	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		List items = (List) ((HashMap) groups.get(groupPosition))
				.get("items");
		SongPackView view;
		// A null or RelativeLayout convertView gets a new SongPackView. Any other recycled view is
		// cast and only its title is refreshed; nothing else on it is reset here.
		if (convertView == null || convertView instanceof RelativeLayout) {
			// The new view receives this adapter as well as the pack.
			view = new SongPackView(this, context,
					(SongPack) items.get(childPosition));
		} else {
			view = (SongPackView) convertView;
			view.setTitle(((SongPack) items
					.get(childPosition)).getTitle());
		}

		return view;
	}

	public final int getChildrenCount(int groupPosition) {
		// A group without an "items" entry makes getItems return null, and size() then throws
		// NullPointerException.
		return getItems((HashMap) groups.get(groupPosition)).size();
	}

	public final Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public final int getGroupCount() {
		return groups.size();
	}

	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Headers are new blank TextViews each time. The get call only throws for an out-of-range
		// position.
		groups.get(groupPosition);
		TextView header = new TextView(context);
		header.setText("");
		return header;
	}

	public final boolean hasStableIds() {
		return true;
	}

	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public final boolean isEmpty() {
		return groups == null || groups.isEmpty();
	}

	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
