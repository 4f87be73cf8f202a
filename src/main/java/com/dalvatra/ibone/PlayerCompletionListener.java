/*
 * When playback finishes, this stops the PlaybackThread. It then posts a message to that thread's
 * messageHandler whose data bundle has STATE_STOPPED set to "1", so the handler learns that
 * playback ended.
 */
package com.dalvatra.ibone;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    private PlaybackThread player;

    PlayerCompletionListener(PlaybackThread player) {
		this.player = player;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		this.player.stopPlayback();
		Message msg = this.player.messageHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("STATE_STOPPED", "1");
		msg.setData(b);
		this.player.messageHandler.sendMessage(msg);
	}
}
