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

/**
 * Each group is a HashMap with an "items" List of SongPack. setPacks only touches group 0.
 */
public final class SongPackExpandableListAdapter extends
		BaseExpandableListAdapter {
	final SongbookSongPacksActivity activity;
	private Context context;
	private List packs = new ArrayList();

	public SongPackExpandableListAdapter(
			SongbookSongPacksActivity songbookSongPacksActivity,
			Context paramContext, ArrayList packs) {
		activity = songbookSongPacksActivity;
		context = paramContext;
		this.packs = packs;
		return;
	}

	private static List getItems(HashMap paramHashMap) {
		return ((List) paramHashMap.get("items"));
	}

	/**
	 * Swaps the items of group 0 in place without notifying; call notifyDataSetChanged afterwards.
	 * packs must hold at least one entry.
	 */
	public final void setPacks(ArrayList paramArrayList) {
		HashMap localHashMap = (HashMap) packs.get(0);
		localHashMap.put("items", paramArrayList);
		return;
	}

	public final boolean areAllItemsEnabled() {
		return true;
	}

	public final Object getChild(int paramInt1, int paramInt2) {
		return ((List) getItems((HashMap) packs.get(paramInt1)))
				.get(paramInt2);
	}

	/**
	 * Child ids are simply the child's position within its group.
	 */
	public final long getChildId(int paramInt1, int paramInt2) {
		return paramInt2;
	}

	public final View getChildView(int paramInt1, int paramInt2,
			boolean paramBoolean, View paramView, ViewGroup paramViewGroup) {
		List localList = (List) ((HashMap) packs.get(paramInt1))
				.get("items");
		Object localObject;
		// A null or RelativeLayout view gets a new SongPackView. Any other recycled view is cast
		// to SongPackView and has only its title updated.
		if (paramView == null || paramView instanceof RelativeLayout) {
			SongPackView localSongPackView = new SongPackView(this, context,
					(SongPack) localList.get(paramInt2));
			localObject = localSongPackView;
		} else {
			localObject = (SongPackView) paramView;
			((SongPackView) localObject).setTitle(((SongPack) localList
					.get(paramInt2)).getTitle());
		}

		return ((View) localObject);
	}

	public final int getChildrenCount(int paramInt) {
		getItems((HashMap) packs.get(paramInt)).size();
		return getItems((HashMap) packs.get(paramInt)).size();
	}

	public final Object getGroup(int paramInt) {
		return packs.get(paramInt);
	}

	public final int getGroupCount() {
		return packs.size();
	}

	public final long getGroupId(int paramInt) {
		return paramInt;
	}

	/**
	 * Groups have no visible header, only an empty TextView. The get call throws if the index is
	 * out of range.
	 */
	public final View getGroupView(int paramInt, boolean paramBoolean,
			View paramView, ViewGroup paramViewGroup) {
		packs.get(paramInt);
		TextView localTextView = new TextView(context);
		localTextView.setText("");
		return localTextView;
	}

	public final boolean hasStableIds() {
		return true;
	}

	public final boolean isChildSelectable(int paramInt1, int paramInt2) {
		return true;
	}

	public final boolean isEmpty() {
		// Also handles a null list, which the constructor accepts as passed.
		return packs == null || packs.isEmpty();
	}

	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		return;
	}
}
