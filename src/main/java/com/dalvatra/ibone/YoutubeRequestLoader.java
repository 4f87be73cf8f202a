package com.dalvatra.ibone;

public final class YoutubeRequestLoader extends YoutubeRequestBase {
	private YoutubeActivity activity;

	public YoutubeRequestLoader(YoutubeActivity activity, String id) {
		super(activity, id);
		this.activity = activity;
	}
}
