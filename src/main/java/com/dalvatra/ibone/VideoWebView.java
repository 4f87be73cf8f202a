/*
 * WebView that loads the getting-started page once, after its first layout, passing its pixel
 * width and height as wid and hgt and signing the URL with ApiRequestSigner. It adds a centred,
 * transparent placeholder TextView as a child. It also holds a VideoPlayerView host, which
 * YoutubeWebViewClient reads back through getHost.
 */
package com.dalvatra.ibone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

public final class VideoWebView extends WebView {
	private VideoActivity videoActivity;
	private TextView placeholderView;
	private VideoPlayerView host;
	private boolean loaded = false;
	
	public VideoWebView(VideoActivity activity, Context context) {
		super(context);
		
		videoActivity = activity;

		placeholderView = new TextView(context);
		placeholderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		placeholderView.setGravity(Gravity.CENTER);
		placeholderView.setBackgroundColor(Color.TRANSPARENT);
		placeholderView.setTextColor(Color.DKGRAY);
		
		addView(placeholderView);
	}

	public final VideoPlayerView getHost() {
		return host;
	}
	
	public final void setHost(VideoPlayerView playerView) {
		host = playerView;
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// abs makes the result independent of argument order; for example, left 0 and right 720
		// give a width of 720.
		int width = Math.abs(left - right);
		int height = Math.abs(bottom - top);		
		
		// The load waits for layout because the size is only known at that point; loaded stops
		// later layout passes from reloading the page.
		if (!loaded) {
			String url = "https://api.musicapp.example/home/getting_started_items?wid=" + Integer.toString(width) + "&hgt=" + Integer.toString(height);
			// The application context is used for signing instead of this view's context.
			loadUrl(ApiRequestSigner.appendApiKey(App.getAppContext(), url));
			loaded = true;
		}
	}

	@Override
	protected final void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
	}
}
