/*
 * Chrome client holding a FlipPlayerView. Its progress callback is empty, so load progress has no
 * effect here.
 */
package com.dalvatra.ibone;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
	
	private FlipPlayerView listener;
	
	ProgressChromeClient(FlipPlayerView listener) {
		this.listener = listener;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
	}
}
