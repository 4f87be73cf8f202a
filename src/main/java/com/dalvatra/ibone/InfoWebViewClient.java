/*
 * Web view client for InfoWebView. It casts the view it receives and calls that view's own
 * FlipPlayerView listener, so that listener must be set. When the page loads it hides progress,
 * and on error it shows a connection message. A link with a non-empty "v" query parameter opens
 * that video through the constructor's listener and is consumed; other links load as usual.
 */
package com.dalvatra.ibone;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class InfoWebViewClient extends WebViewClient {
	
	private FlipPlayerView listener;
	
	InfoWebViewClient(FlipPlayerView listener) {
		this.listener = listener;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		((InfoWebView)view).getListener().hideProgress();
	}
	
	@Override 
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		((InfoWebView)view).getListener().showMessage("Videos unavailable.\nCheck your connection.");
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri parsed = Uri.parse(url);
		String vid = parsed.getQueryParameter("v");
		if (vid != null && vid.length() > 0) {
			FlipPlayerView.openYoutubeVideo(this.listener, vid);
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
