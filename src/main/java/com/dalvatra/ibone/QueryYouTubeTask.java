package com.dalvatra.ibone;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Finds the stream of the requested video and plays it in the activity's video view. The video
 * site answers plain text over https at www.youtube.com, the id in the path:
 * GET /playlist/<playlist id> gives the playlist's video ids one a line, the latest first, and
 * GET /video/<video id> gives the video's stream address; a missing id answers 404.
 */
final class QueryYouTubeTask extends AsyncTask<YoutubeRequestBase, String, Uri> {
	YoutubeActivity activity;

	QueryYouTubeTask(YoutubeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Uri doInBackground(YoutubeRequestBase... requests) {
		try {
			publishProgress(activity.detectMessage);
			NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			boolean wifi = network != null && network.getType() == ConnectivityManager.TYPE_WIFI;

			String videoId = requests[0].getVideoId();
			if (requests[0] instanceof YoutubePlaylistRequest) {
				publishProgress(activity.playlistMessage);
				videoId = readLine("playlist/" + videoId);
			}

			publishProgress(activity.tokenMessage);
			Uri stream = Uri.parse(readLine("video/" + videoId));

			publishProgress(wifi ? activity.highBandwidthMessage : activity.lowBandwidthMessage);
			return stream;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The first line of the video site's answer at the given path; an empty answer throws. */
	private static String readLine(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new URL("https://www.youtube.com/" + path).openStream(), "UTF-8"));
		try {
			return reader.readLine().trim();
		} finally {
			reader.close();
		}
	}

	@Override
	protected void onProgressUpdate(String... status) {
		activity.setStatus(status[0]);
	}

	@Override
	protected void onPostExecute(Uri stream) {
		// The activity may have closed while the task ran; its video view is gone then.
		if (activity.isFinishing()) {
			return;
		}
		if (stream == null) {
			new AlertDialog.Builder(activity).setTitle(activity.errorTitle).setMessage(activity.errorMessage)
					.setCancelable(false).setPositiveButton("OK", new PreviewErrorDialogListener(this)).show();
			return;
		}
		activity.videoView.setOnPreparedListener(new PreviewPreparedListener(this));
		activity.videoView.setOnCompletionListener(new PreviewCompletionListener(this));
		activity.videoView.setVideoURI(stream);
		activity.videoView.requestFocus();
		activity.videoView.start();
	}
}
