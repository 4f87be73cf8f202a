package com.dalvatra.ibone;

public final class YoutubeSearchRequest extends YoutubeRequestBase {
	private YoutubeActivity activity;

	public YoutubeSearchRequest(YoutubeActivity activity, String query) {
		super(activity, query);
		this.activity = activity;
	}
}
