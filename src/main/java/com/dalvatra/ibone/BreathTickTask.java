/*
 * Every 25 ms, turns the microphone level into a smoothed breath level on the shared
 * PlaybackThread. Above 0.2 it starts the last note or updates its volume; below that it recycles
 * the sounding note. It then reschedules itself.
 */
package com.dalvatra.ibone;

final class BreathTickTask implements Runnable {
	private PlaybackThread player;

	BreathTickTask(PlaybackThread player) {
		this.player = player;
	}

	@Override
	public final void run() {
		double level = this.player.microphone.getLevel();
		// Levels up to 0.3 count as silence: 0.65 maps to 0.5, and 1.0 maps to 1.0.
		double strength = level > 0.3d ? (level - 0.3d) / 0.7d : 0d;
		// Smooth the level: 90% new value, 10% previous value.
		this.player.breathLevel = strength * 0.9d + this.player.breathLevel * (1.0d - 0.9d);
		if (this.player.breathLevel > 0.2d && !this.player.touching) {
			this.player.synth.setVolume((int) (this.player.breathLevel * 1000.0d));
			this.player.synth.playTrack(this.player.lastNoteIndex);
			this.player.touching = true;
		} else if (this.player.breathLevel > 0.2d && this.player.touching) {
			this.player.synth.setVolume((int) (this.player.breathLevel * 1000.0d));
		} else if (this.player.touching) {
			this.player.synth.recycleTrack();
			this.player.touching = false;
		}
		this.player.tickHandler.postDelayed(this.player.tickTask, 25);
	}
}
