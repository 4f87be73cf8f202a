/*
 * Logs MediaPlayer error codes. Returning false marks the error as unhandled, so MediaPlayer then
 * calls its completion listener if one is set.
 */
package com.dalvatra.ibone;

import android.media.MediaPlayer;
import android.util.Log;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    private PlaybackThread player;

    PlayerErrorListener(PlaybackThread player) {
		this.player = player;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(getClass().getName(), "Error in MediaPlayer: (" + what + ") with extra (" + extra + ")");
		return false;
	}
}
