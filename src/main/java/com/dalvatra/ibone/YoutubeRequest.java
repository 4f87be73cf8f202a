/*
 * Pairs a YoutubeActivity with one URL string for a request.
 */
package com.dalvatra.ibone;

final class YoutubeRequest {
    private YoutubeActivity activity;
    public String url;

    public YoutubeRequest(YoutubeActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
}
