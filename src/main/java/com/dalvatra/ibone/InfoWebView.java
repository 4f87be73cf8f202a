/*
 * Web view that loads its info page once, on its first layout. Its own width and height go into
 * the request as query values, and ApiRequestSigner.appendApiKey is applied to the URL first. A
 * centred, dark grey TextView child fills the view for text shown over the page. The
 * FlipPlayerView listener is the object that the web view client reaches through getListener.
 */
package com.dalvatra.ibone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

public final class InfoWebView extends WebView {
	
	private boolean urlLoaded = false;
	private FlipPlayerView listener;
	private FlipActivity activity;
	private TextView messageView;
	
	public InfoWebView(FlipActivity activity, Context context) {
		super(context);
		this.activity = activity;
		this.messageView = new TextView(context);
		this.messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		this.messageView.setGravity(Gravity.CENTER);
		this.messageView.setBackgroundColor(Color.TRANSPARENT);
		this.messageView.setTextColor(Color.DKGRAY);
		this.addView(this.messageView);
	}
	
	public FlipPlayerView getListener() {
		return listener;
	}

	public void setListener(FlipPlayerView listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int wid = Math.abs(left - right);
		int hgt = Math.abs(bottom - top);
		// The flag stops later layout passes, such as rotations, from reloading the page with new
		// dimensions.
		if (!urlLoaded){
			String url = "https://beta.music-service.example/info_items?wid=" + Integer.toString(wid) + "&hgt=" + Integer.toString(hgt);
			String urlAPI = ApiRequestSigner.appendApiKey(App.getAppContext(), url);
			this.loadUrl(urlAPI);
			urlLoaded = true;
		}
	}
		
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
	}
}
