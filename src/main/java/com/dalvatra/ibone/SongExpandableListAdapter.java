/*
 * Adapts a list of groups for an expandable list; each group is a HashMap whose "items" key holds
 * a list. Group 0 always shows one fixed "Download more..." row, whatever its items. Every other
 * group renders each Song as a SongListItemView, reusing a recycled view where it can. setItems
 * replaces group 1 wholesale, after which callers refresh with notifyDataSetChanged. Group headers
 * are blank TextViews.
 */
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

public final class SongExpandableListAdapter extends
		BaseExpandableListAdapter {
	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's list itself, so setItems changes
	 * the caller's list too.
	 */
	private List groups = new ArrayList();

	public SongExpandableListAdapter(Context context, ArrayList groups) {
		this.context = context;
		this.groups = groups;
	}

	private static List getItems(HashMap group) {
		return ((List) group.get("items"));
	}

	/**
	 * Needs at least two groups, or set(1) throws IndexOutOfBoundsException. The new map holds
	 * only "items", so any other keys of the old group 1 are dropped.
	 */
	public final void setItems(ArrayList songs) {
		HashMap group = new HashMap();
		group.put("items", songs);
		groups.set(1, group);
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
		HashMap group = (HashMap) groups.get(groupPosition);
		Object row;
		// The group-0 row is rebuilt on every call and convertView is ignored. Margins are
		// multiples of a 5dp unit: at density 2.0 the unit is 10 px, giving the label 40 px sides
		// and 50 px top and bottom.
		if (groupPosition == 0) {
			// The first group holds a single "Download more..." row
			int unit = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, context
					.getResources().getDisplayMetrics());
			row = new RelativeLayout(context);
			TextView label = new TextView(context);
			label.setText("Download more...");
			label.setTextColor(Color.WHITE);
			label.setTextSize(16.0F);
			label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
			labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			labelParams.setMargins(unit * 4, unit * 5, unit * 4,
					unit * 5);
			((RelativeLayout) row).addView(label,
					labelParams);
			ImageView arrow = new ImageView(context);
			arrow.setImageResource(R.drawable.more_arrow_wh);
			RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
			arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowParams.setMargins(0, 0, unit * 3, 0);
			((RelativeLayout) row).addView(arrow,
					arrowParams);
			((RelativeLayout) row)
					.setBackgroundResource(R.drawable.list_bkg);
		} else {
			List songs = (List) group.get("items");
			// A RelativeLayout convertView is the "Download more..." row and cannot show a song,
			// so it is replaced. Any other convertView is cast to SongListItemView and updated in
			// place.
			if (convertView != null && !(convertView instanceof RelativeLayout)) {
				row = convertView;
				((SongListItemView) row).setTitle(((Song) songs
						.get(childPosition)).getTitle());
				// When the grade is null, the recycled view's grade text is cleared.
				if (((Song) songs.get(childPosition)).getGrade() != null) {
					((SongListItemView) row)
							.setGrade(""
									+ ((Song) songs.get(childPosition)).getGrade());
				} else {
					((SongListItemView) row).setGrade("");
				}
			} else {
				// A fresh row is built from the whole Song object rather than from its title and
				// grade.
				row = new SongListItemView(
						context, (Song) songs.get(childPosition));
			}
		}

		return ((View) row);
	}

	/**
	 * Group 0 reports exactly one child, the fixed row, matching getChildView.
	 */
	public final int getChildrenCount(int groupPosition) {
		if (groupPosition == 0)
			return 1;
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

	/**
	 * Headers are new blank TextViews each time. The get call only throws for an out-of-range
	 * position.
	 */
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		groups.get(groupPosition);
		TextView label = new TextView(context);
		label.setText("");
		return label;
	}

	public final boolean hasStableIds() {
		return true;
	}

	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public final boolean isEmpty() {
		// groups is null only if the constructor was given null.
		return groups == null || groups.isEmpty();
	}

	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
