package com.dalvatra.ibone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class SongListItemView extends RelativeLayout {
	
	public SongListItemView(Context context, Song currentSong) {
		super(context);
		
		int boxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

		titleView = new TextView(context);
		gradeView = new TextView(context);
		
		titleView.setText(currentSong.getTitle());
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(16);
		titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		
		gradeView.setText("" + currentSong.getGrade());
		gradeView.setTextSize(14);
		gradeView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		
		LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp1.setMargins(boxSize, boxSize, boxSize, boxSize);
		addView(titleView, lp1);
		
		LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp2.setMargins(0, boxSize, boxSize, boxSize);
		addView(gradeView, lp2);
		
		setBackgroundResource(R.drawable.list_bkg);
	}
	
	public final void setTitle(String title) {
		this.titleView.setText(title);
	}
	
	public final void setGrade(String grade) {
		this.gradeView.setText(grade);
	}
	
	private TextView titleView;
	private TextView gradeView;	
}
