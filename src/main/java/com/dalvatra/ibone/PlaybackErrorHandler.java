/*
 * Receives messages on this Handler's thread and, for message code 1, asks the owning
 * AudioTrackPlayer to show its playback error; every other code is ignored.
 */
package com.dalvatra.ibone;

import android.os.Handler;
import android.os.Message;

final class PlaybackErrorHandler extends Handler {
	private AudioTrackPlayer owner;

	PlaybackErrorHandler(AudioTrackPlayer audioTrackPlayer) {
		owner = audioTrackPlayer;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			return;
		case 1:
			owner.showPlaybackError();
			return;
		}
	}
}
