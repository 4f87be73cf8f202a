package com.dalvatra.ibone;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Test shadow: keeps the playback rate and volume that the audio system would apply to a track.
 */
@Implements(AudioTrack.class)
public class SynthAudioTrack extends ShadowAudioTrack {
	int rate;
	float volume;

	@Implementation
	protected int native_set_playback_rate(int sampleRateInHz) {
		rate = sampleRateInHz;
		return 0;
	}

	@Implementation
	protected int native_get_playback_rate() {
		return rate;
	}

	@Implementation
	protected void native_setVolume(float left, float right) {
		volume = left;
	}
}
