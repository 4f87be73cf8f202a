/*
 * Abstract base holding the YoutubeActivity and the video id of a request; only the id is exposed.
 */
package com.dalvatra.ibone;

public abstract class YoutubeRequestBase {
	private YoutubeActivity activity;
	private String videoId;

	public YoutubeRequestBase(YoutubeActivity activity, String videoId) {
		this.activity = activity;
		this.videoId = videoId;
	}

	public final String getVideoId() {
		return this.videoId;
	}
}
