package com.dalvatra.ibone;

import android.os.Handler;
import android.os.Message;

/**
 * Passes messages to the AudioTrackPlayer on the thread whose Looper this handler was created on.
 */
final class UpdateHandler extends Handler {
	private AudioTrackPlayer owner;

	UpdateHandler(AudioTrackPlayer audioTrackPlayer) {
		owner = audioTrackPlayer;
	}

	public final void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		default:
			return;
		// what == 1 means a playback error; every other message code is ignored.
		case 1:
			owner.showPlaybackError();
			return;
		}
	}
}
