/*
 * Draws a bone image and a sliding part over a grid of horizontal string lines and note names,
 * laid out so the view's height is the display's short side. The constructor picks one of three
 * bitmap pairs by that short side and scales them to it. It derives every margin, row and column
 * from scale, which is the short side over 320, and reads the grid settings from the "SETTINGS"
 * preferences. onDraw clears the canvas, draws the grid before or after the bitmaps depending on
 * gridOnTop, and blacks out any strip left of the bone. The setters change the grid settings and
 * call invalidate so the next onDraw shows them.
 */
package com.dalvatra.ibone;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;

// draw bone image and grid

public final class BoneGridView extends View {
	/**
	 * Grid opacity from 0 to 1, multiplied by 255 for the paint alpha; the default 0.25 gives 63.
	 */
	private float gridAlpha;
	private float cursorX = 22.0F;
	private boolean gridOnTop;
	/**
	 * Width of one of six columns between the margins; on an 800x480 display scale is 1.5, the
	 * margins are 33 and 18, and a column is (800 - 33 - 18) / 6, about 124.8.
	 */
	private float columnWidth;
	private float leftMargin;
	private float rightMargin;
	/**
	 * One eighth of the short side, so eight rows fill the height; 60 on a 480 pixel short side.
	 */
	private float rowHeight;
	private Bitmap boneBitmap;
	private int boneX;
	private int boneY;
	private float slideY;
	private Bitmap slideBitmap;
	private float slideOffsetX;
	private float scale;
	private float shortSide;
	private float longSide;
	private DisplaySettingsActivity settingsActivity;
	
	private boolean mirrored = false;		// draw everything rotated by 180 degrees
	
	public BoneGridView(DisplaySettingsActivity activity, Context context)
	{
		super(context);
		
		settingsActivity = activity;
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		int w = displayMetrics.widthPixels;
		int h = displayMetrics.heightPixels;
		// Sides are taken orientation-free: longSide becomes the width and shortSide the height.
		if (w > h) {
			longSide = w;
			shortSide = h;
		} else {
			shortSide = w;
			longSide = h; 
		}
		
		int bitmapHeight = 720;
		// Bitmap pair by short side: above 540 takes the 1280 set, 481 to 540 the 960 set, 480 or
		// less the 854 set; bitmapHeight keeps each set's height, so a 600 short side takes the
		// 1280 set and scales it by 600 / 720, about 0.83.
		if (shortSide > 540) {
			// 1280x720
			boneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bone_1280);
			slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_1280);
			bitmapHeight = 720;
		}
		else if (shortSide > 480) {
			// 960x540
			boneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bone_960);
			slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_960);
			bitmapHeight = 540;
		} 
		else {
			// 854x480
			boneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bone_854);
			slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_854);
			bitmapHeight = 480;
		}
		
		// resize image to fit shorter side.
		float scaleFactor = shortSide / (float)bitmapHeight;
		if (scaleFactor != 1.0) {
			boneBitmap = scaleBitmap(boneBitmap, scaleFactor);
			slideBitmap = scaleBitmap(slideBitmap, scaleFactor);
		}
			
		// the values below are scaled from a 320 pixel short side.
		scale = shortSide / 320.0F;
		
		// Rotates the images themselves; onDraw also reflects their positions, so a mirrored view
		// needs both steps.
		if (mirrored) {
			boneBitmap = rotate180(boneBitmap);
			slideBitmap = rotate180(slideBitmap);
		}
		
		leftMargin = 22.0F * scale;
		rightMargin = 12.0F * scale;
		rowHeight = shortSide / 8.0F;
		cursorX = leftMargin;
		columnWidth = (longSide - leftMargin - rightMargin) / 6.0F;
			
		// Truncated to whole pixels so the bone and slide bottoms sit on six whole rows, 360 for a
		// 60 pixel row.
		int wholeRowHeight = (int)rowHeight;
		float boneOffsetX = 17.333334F * scale;
		int slideOffsetX = (int) (61.333332F * scale);
		int boneWidth = (int) (216.0F * scale);
		int boneHeight = (int) (168.66667F * scale);
		int markerHeight = (int) (40.0F * scale);
		int slideHeight = (int) (12.666667F * scale);
		int sixRowsHeight = wholeRowHeight * 6;
		// Centres a marker of 40 * scale in a row; on 480 pixels the marker and the row are both
		// 60, so the offset is 0.
		int boneVerticalOffset = (int) ((rowHeight - markerHeight) / 2.0F);
		// Puts the bone's right edge at leftMargin plus two columns plus boneOffsetX; on 800x480
		// that is int(33 + 249.7 + 26) = 308, and subtracting a 324 wide bone gives -16, so the
		// bone starts off screen.
		this.boneX = ((int) (boneOffsetX + columnWidth * 2.0F + leftMargin) - boneWidth);
		// Sets the bone's bottom on the sixth row plus the centring offset: 360 - 253 + 0 = 107 on
		// 800x480.
		this.boneY = (sixRowsHeight - boneHeight + boneVerticalOffset);
		// Stored negated; onDraw adds cursorX, which equals leftMargin, so the slide starts
		// 39.33 * scale left of the view edge.
		this.slideOffsetX = slideOffsetX * -1;
		// The slide's bottom likewise sits on the sixth row: 360 - 19 + 0 = 341 on 800x480.
		this.slideY = (sixRowsHeight - slideHeight + boneVerticalOffset);
		
			
		// Fretboard style:
		SharedPreferences prefs = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		// The "gridOnTop" value fills gridOnTop; when true, onDraw draws the grid after the
		// bitmaps instead of before, so the grid is never skipped.
		gridOnTop = prefs.getBoolean("gridOnTop", false);
		gridAlpha = prefs.getFloat("gridAlpha", .25F);		
	}
	
	// Rotate image upside down
	
    private static Bitmap rotate180(Bitmap bitmap) {
    	// Returns a new bitmap of the same size, rotated about its centre with filtering.
    	Matrix matrix = new Matrix();
        
        int W = bitmap.getWidth();
        int H = bitmap.getHeight();
        matrix.setRotate(180, W/2, H/2);
        return Bitmap.createBitmap(bitmap, 0, 0, W, H
            , matrix, true);
    }
    
	// resize image to fit screen size
	
    private static Bitmap scaleBitmap(Bitmap bitmap, float scaleFactor) {
        // Returns a new bitmap scaled in both axes with filtering; a 1280x720 image at 0.83 comes
        // out near 1067x600.
        Matrix matrix = new Matrix();
        
        int W = bitmap.getWidth();
        int H = bitmap.getHeight();
        matrix.setScale(scaleFactor, scaleFactor);     
        return Bitmap.createBitmap(bitmap, 0, 0, W, H
            , matrix, true);
    }
    
    /**
     * Draws eight horizontal lines and a seven by nine block of note names, one per column and
     * row, with a black shadow under each name, all at the current gridAlpha.
     */
    private void drawGrid(Canvas canvas) {
    	// draw grid with note names
		final Paint paint = new Paint();
		
		paint.setAntiAlias(true);

		// draw fret grid with note names		
		final float textSize = 16 * scale;
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		Rect textBounds = new Rect();
		// The height of "C" is measured once and centres every name vertically, whatever its
		// letters.
		paint.getTextBounds("C", 0, 1, textBounds);
		
		// draw loop
		float w = longSide;
		float h = shortSide;
		float charWidth = columnWidth;
		float stringHeight = rowHeight;
		String[] tones = new String[] {"C", "Db", "D", "Eb", "E", "F", "F#", "G", "Ab", "A", "Bb", "B"};
		// Starting tone index per row, read in reverse as top[8 - i]; top[8] keeps the default 0,
		// so the first row starts at C and the last at Bb.
		int[] top = new int[9];
		top[1-1] = 10;
		top[2-1] = 10;
		top[3-1] = 5;
		top[4-1] = 10;
		top[5-1] = 2;
		top[6-1] = 5;
		top[7-1] = 8;
		top[8-1] = 10;
		
		paint.setStyle(Paint.Style.STROKE);
		
		// draw string line
		for (int i = 1; i < 9; ++i) {
			// Line i sits i rows down, so the eighth line is the bottom edge, and a mirrored view
			// measures from the bottom instead; setColor also resets alpha, so setAlpha must
			// follow it on every pass.
			paint.setColor(0xffeeeeee);
			paint.setAlpha((int)(255 * gridAlpha));
			if (mirrored)
				canvas.drawLine(0, h-i*stringHeight, w, h-i*stringHeight, paint);
			else
				canvas.drawLine(0, i*stringHeight, w, i*stringHeight, paint);
		}
		
		// draw tone name
		for (int f = 0; f < 7; ++f) {
			for (int i = 0; i < 9; ++i) {
				// Steps down one semitone per column and wraps below zero: top 2 at column 5 gives
				// -3 + 12 = 9, which is A; the lowest case, 0 - 6, wraps to 6, so the index stays
				// within 0 to 11.
				int selFretName = top[8-i]-f;
				if (selFretName < 0) selFretName += 12;
				
				int textHeight = textBounds.height();
				
				// shadow
				paint.setColor(Color.BLACK);
				paint.setAlpha((int)(255 * gridAlpha));
				// The shadow is offset one scaled pixel right and down so it shows under the white
				// name.
				canvas.drawText(tones[selFretName], f * charWidth + leftMargin + 1 * scale, (i + 0.5F) * stringHeight + textHeight / 2.0F + 1 * scale, paint);

				// text
				paint.setColor(Color.WHITE);
				paint.setAlpha((int)(255 * gridAlpha));
				// The baseline is the row centre plus half the measured text height, which centres
				// the name on its row.
				canvas.drawText(tones[selFretName], f * charWidth + leftMargin, textHeight / 2.0F + (i + 0.5F) * stringHeight, paint);
				
			}
		}

    }
    
    public final float getGridAlpha() {
    	return this.gridAlpha;
    }
    
    /**
     * Takes a percentage: 40 gives 0.4 and a paint alpha of 102.
     */
    public final void setGridAlpha(int percent) {
       	this.gridAlpha = ((float)percent / 100.0F);
        invalidate();
    }

    /**
     * The Boolean is unboxed, so it must not be null; the redraw shows the new order at once.
     */
    public final void setGridOnTop(Boolean onTop)
    {
    	gridOnTop = onTop;
    	invalidate();
    }
    
    public final boolean isGridOnTop()
    {
    	return gridOnTop;
    }
    
    @Override
    protected final void onDraw(Canvas canvas)
    {
        final Paint paint = new Paint();
      
        // paint background
        paint.setStyle(Paint.Style.FILL);
        // Clear mode wipes the previous frame to transparent pixels before anything is drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        
        if (!gridOnTop)
        	drawGrid(canvas);
        
        
		float slideX = slideOffsetX + cursorX;
		
		if (mirrored) {
	        // A mirrored view reflects each position: x becomes longSide - width - x, so an image
	        // at the left edge lands against the right one.
	        canvas.drawBitmap(boneBitmap, longSide - boneBitmap.getWidth() - boneX
	            , shortSide - boneBitmap.getHeight() - boneY, null);		
	        canvas.drawBitmap(slideBitmap, longSide - slideBitmap.getWidth() - slideX
		            , shortSide - slideBitmap.getHeight() - slideY, null);	
		    if (gridOnTop) drawGrid(canvas);
		    
		}
		else {
	        canvas.drawBitmap(boneBitmap, boneX, boneY, null);
			canvas.drawBitmap(slideBitmap, slideX, slideY, null);
		    if (gridOnTop) drawGrid(canvas);
		}

		// clear left hand padding
		if (boneX > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, boneX, shortSide, paint);
		}
    }
}
