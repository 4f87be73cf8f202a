/*
 * Passes the activity and video id to YoutubeRequestBase and also keeps the activity here.
 */
package com.dalvatra.ibone;

public final class YoutubeVideoRequest extends YoutubeRequestBase {
	private YoutubeActivity activity;

	public YoutubeVideoRequest(YoutubeActivity activity, String videoId) {
		super(activity, videoId);
		this.activity = activity;
	}
}
