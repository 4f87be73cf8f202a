/*
 * WebChromeClient for the video page. When the page asks for a custom full-screen view whose
 * focused child is a VideoView, it detaches that video, makes it the activity's whole content view
 * and starts playback. Any other custom view gets only the default handling.
 */
package com.dalvatra.ibone;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

final class VideoFullscreenClient extends WebChromeClient {

	private VideoPlayerView host;

	VideoFullscreenClient(VideoPlayerView parent) {
		host = parent;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {
	}
	
	@Override
	public final void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		if (view instanceof FrameLayout) {
			FrameLayout frame = (FrameLayout) view;

			if ((frame.getFocusedChild() instanceof VideoView)) {
				VideoView video = (VideoView) frame.getFocusedChild();
				// The video has to leave its frame first, because a view that already has a parent
				// cannot be set as content.
				frame.removeView(video);

				this.host.activity.setContentView(video);
				video.start();
			}
		}
	}
}
