/*
 * Passes the activity and playlist id to YoutubeRequestBase and also keeps the activity here.
 */
package com.dalvatra.ibone;

public final class YoutubePlaylistRequest extends YoutubeRequestBase {
	private YoutubeActivity activity;

	public YoutubePlaylistRequest(YoutubeActivity activity, String playlistId) {
		super(activity, playlistId);
		this.activity = activity;
	}
}
