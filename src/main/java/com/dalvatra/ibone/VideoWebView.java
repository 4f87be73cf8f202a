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
	
	public VideoWebView(VideoActivity videox, Context context) {
		super(context);
		
		videoActivity = videox;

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
	
	public final void setHost(VideoPlayerView hostx) {
		host = hostx;
	}
	
	@Override
	protected final void onDraw(Canvas parameter0) {
		super.onDraw(parameter0);
	}

	@Override
	protected final void onLayout(boolean parameter0, int parameter1, int parameter2, int parameter3, int parameter4) {
		super.onLayout(parameter0, parameter1, parameter2, parameter3, parameter4);
		int width = Math.abs(parameter1 - parameter3);
		int height = Math.abs(parameter4 - parameter2);		
		
		if (!loaded) {
			String url = "https://api.musicapp.example/home/getting_started_items?wid=" + Integer.toString(width) + "&hgt=" + Integer.toString(height);
			loadUrl(ApiRequestSigner.appendApiKey(App.getAppContext(), url));
			loaded = true;
		}
	}

	@Override
	protected final void onMeasure(int parameter1, int parameter2) {
		super.onMeasure(parameter1, parameter2);
	}
}
