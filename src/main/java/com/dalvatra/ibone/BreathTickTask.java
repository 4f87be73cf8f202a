package com.dalvatra.ibone;

final class BreathTickTask implements Runnable {
	private PlaybackThread player;

	BreathTickTask(PlaybackThread player) {
		this.player = player;
	}

	@Override
	public final void run() {
		double level = this.player.frameTicker.getLevel();
		double strength = level > 0.3d ? (level - 0.3d) / 0.7d : 0d;
		// Smooth the level: 90% new value, 10% previous value.
		this.player.tempoFactor = strength * 0.9d + this.player.tempoFactor * (1.0d - 0.9d);
		if (this.player.tempoFactor > 0.2d && !this.player.touching) {
			this.player.synth.setVolume((int) (this.player.tempoFactor * 1000.0d));
			this.player.synth.playTrack(this.player.lastNoteIndex);
			this.player.touching = true;
		} else if (this.player.tempoFactor > 0.2d && this.player.touching) {
			this.player.synth.setVolume((int) (this.player.tempoFactor * 1000.0d));
		} else if (this.player.touching) {
			this.player.synth.recycleTrack();
			this.player.touching = false;
		}
		this.player.frameHandler.postDelayed(this.player.tickTask, 25);
	}
}
