/*
 * List row for one song: a RelativeLayout showing the bold white title on the left and the grade
 * on the right, both vertically centred, over the list_bkg background. setTitle and setGrade
 * change the text after construction.
 */
package com.dalvatra.ibone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class SongListItemView extends RelativeLayout {
	
	public SongListItemView(Context context, Song song) {
		super(context);
		
		// 20 dp converted to pixels for the screen density; at density 2.0 this is 40 px.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

		titleView = new TextView(context);
		gradeView = new TextView(context);
		
		titleView.setText(song.getTitle());
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(16);
		titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		
		// Concatenating with "" turns the grade into text; the grade keeps the default text
		// colour.
		gradeView.setText("" + song.getGrade());
		gradeView.setTextSize(14);
		gradeView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		
		LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The title gets margins on all four sides, while the grade has none on its left, so only
		// the title's right margin separates the two.
		titleParams.setMargins(margin, margin, margin, margin);
		addView(titleView, titleParams);
		
		LayoutParams gradeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gradeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		gradeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		gradeParams.setMargins(0, margin, margin, margin);
		addView(gradeView, gradeParams);
		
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
