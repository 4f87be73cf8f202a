package com.flurry.android;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stands in for the analytics library's layout helpers used by the ad view AdView.
 */
final class LayoutHelper {
	// dips to whole pixels on this screen
	static int dipsToPixels(Context context, int dips) {
		return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// sizes the view to the given pixels
	static void setSize(Context context, ImageView view, int width, int height) {
		view.setMinimumWidth(width);
		view.setMinimumHeight(height);
		view.setMaxWidth(width);
		view.setMaxHeight(height);
	}
}
