package com.dalvatra.ibone;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

final class YoutubeWebViewClient extends WebViewClient {
	
	private VideoPlayerView host;

	YoutubeWebViewClient(VideoPlayerView parent) {
		host = parent;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		// The cast below requires this client to be attached to a VideoWebView whose host has been
		// set.
		super.onPageFinished(view, url);
		(((VideoWebView)view).getHost()).hideProgress();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		(((VideoWebView)view).getHost()).showMessage("Videos unavailable.\nCheck your connection.");
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		Uri uri = Uri.parse(url);
		// For a link ending in watch?v=abc123, videoId is abc123; an empty v is treated as absent.
		final String videoId = uri.getQueryParameter("v");
		boolean retVal = false;
		
		if (videoId != null && videoId.length() > 0) {
			retVal = true;

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
					.parse("vnd.youtube:" + videoId));
			PackageManager packMan = this.host.activity.getPackageManager();
			// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which
			// startActivity with an implicit intent needs.
			List<ResolveInfo> resultList = packMan.queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);

			if (resultList.size() == 0) {
				intent = new Intent(
						this.host.activity.getApplicationContext(),
						YoutubeActivity.class);
				intent.setData(Uri.parse("ytv://" + videoId));
			}
			// Pop up a window according to the
			// intent (i.e. open a youtube link)
			this.host.activity.startActivity(intent);
		} else {
			// The default returns false, so the WebView loads the link itself.
			retVal = super.shouldOverrideUrlLoading(view, url);
		}

		return retVal;
	}
}
