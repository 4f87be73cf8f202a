package com.dalvatra.ibone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each group is a HashMap whose "items" key holds a List of Song. Group 0 is special: it always
 * shows one "Download more..." row and its items are never read.
 */
public final class SongExpandableListAdapter extends
		BaseExpandableListAdapter {
	private Context context;
	private List groups = new ArrayList();

	public SongExpandableListAdapter(Context paramContext, ArrayList songs) {
		context = paramContext;
		groups = songs;
	}

	private static List getItems(HashMap paramHashMap) {
		return ((List) paramHashMap.get("items"));
	}

	/**
	 * Replaces group 1 with a fresh map, so groups must already hold at least two entries. This
	 * does not refresh the list; call notifyDataSetChanged afterwards.
	 */
	public final void setItems(ArrayList songPacks) {
		HashMap localHashMap = new HashMap();
		localHashMap.put("items", songPacks);
		groups.set(1, localHashMap);
	}

	public final boolean areAllItemsEnabled() {
		return true;
	}

	public final Object getChild(int paramInt1, int paramInt2) {
		return getItems((HashMap) groups.get(paramInt1))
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
		HashMap localHashMap = (HashMap) groups.get(paramInt1);
		Object localObject;
		// The row for group 0 is rebuilt on every call and never takes a recycled view.
		if (paramInt1 == 0) {
			// The first group holds a single "Download more..." row
			int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, context
					.getResources().getDisplayMetrics());
			localObject = new RelativeLayout(context);
			TextView localTextView = new TextView(context);
			localTextView.setText("Download more...");
			localTextView.setTextColor(Color.WHITE);
			localTextView.setTextSize(16.0F);
			localTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			localLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
			localLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			localLayoutParams1.setMargins(i * 4, i * 5, i * 4,
					i * 5);
			((RelativeLayout) localObject).addView(localTextView,
					localLayoutParams1);
			ImageView localImageView = new ImageView(context);
			localImageView.setImageResource(R.drawable.more_arrow_wh);
			RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			localLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
			localLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			localLayoutParams2.setMargins(0, 0, i * 3, 0);
			((RelativeLayout) localObject).addView(localImageView,
					localLayoutParams2);
			((RelativeLayout) localObject)
					.setBackgroundResource(R.drawable.list_bkg);
		} else {
			List localList = (List) localHashMap.get("items");
			// A RelativeLayout can only be the "Download more..." row, so it is not reused for a
			// song. Any other recycled view must be a SongListItemView.
			if (paramView != null && !(paramView instanceof RelativeLayout)) {
				localObject = paramView;
				((SongListItemView) localObject).setTitle(((Song) localList
						.get(paramInt2)).getTitle());
				// When the grade is null, the recycled view's grade text is cleared.
				if (((Song) localList.get(paramInt2)).getGrade() != null) {
					((SongListItemView) localObject)
							.setGrade(""
									+ ((Song) localList.get(paramInt2)).getGrade());
				} else {
					((SongListItemView) localObject).setGrade("");
				}
			} else {
				SongListItemView localSongListItemView = new SongListItemView(
						context, (Song) localList.get(paramInt2));
				localObject = localSongListItemView;
			}
		}

		return ((View) localObject);
	}

	public final int getChildrenCount(int paramInt) {
		// Group 0 reports one child no matter what its "items" holds.
		if (paramInt == 0)
			return 1;
		return getItems((HashMap) groups.get(paramInt)).size();
	}

	public final Object getGroup(int paramInt) {
		return groups.get(paramInt);
	}

	public final int getGroupCount() {
		return groups.size();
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
		groups.get(paramInt);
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
		return groups == null || groups.isEmpty();
	}

	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
