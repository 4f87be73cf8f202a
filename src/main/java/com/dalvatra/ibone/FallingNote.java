package com.dalvatra.ibone;

/**
 * A note that fades in while moving from position 1 to 0.5 over duration ms, plays when it
 * arrives, and finishes duration ms after release.
 */
final class FallingNote 
{
	private float[] alphaRange;
	private int midiNote;
	private int column;
	private int track;
	private float x;
	private float y;
	private float duration;
	private PlaybackThread owner;
	private float alpha;
	String state;
	private float[] positionRange;
	private float position;
	private float alphaStep;
	private float positionStep;
	private long startTime;
	private long endTime;
	private boolean paused;
	private long pauseTime;

    public FallingNote(PlaybackThread owner, int midiNote, int column, int track, float x, float y, float duration)
    {
		this.owner = owner;
		this.alphaRange = new float[] { 0, .75F };
		this.positionRange = new float[] { 1, .5F };
		this.midiNote = midiNote;
		this.column = column;
		this.track = track;
		this.x = x;
		this.y = y;
		state = "drop";
		this.duration = duration;
		// Steps are per millisecond. Example: duration 500 gives alphaStep 0.0015 and positionStep
		// -0.001.
		this.alphaStep = (this.alphaRange[1] - this.alphaRange[0]);
		this.alphaStep /= this.duration;
		
		this.positionStep = (this.positionRange[1] - this.positionRange[0]);
		this.positionStep /= this.duration;
		
		this.startTime = System.currentTimeMillis();
		this.endTime = -1L;
    }

    public final float getX()
    {
    	return x;
    }

	public final void update(long currentTime)
	{
		if (paused) return;
		
		// calculate current alpha & position
		
		long elapsedTime = currentTime - startTime;
		// state is only ever assigned string literals, so the == comparisons hold; any new
		// assignment must also be a literal.
		if (this.state == "drop") {
			if (elapsedTime < duration) {
				// falling note
				alpha = (alphaStep * elapsedTime + alphaRange[0]);
				position = (positionStep * elapsedTime + positionRange[0]);
			} else {
				// direct hit
				alpha = alphaRange[1];
				position = positionRange[1];
				state = "dropped";
				startTime = currentTime;
				
				// play the note when it hits
				if (owner.melodyEnabled) {
					float noteDiff = midiNote - this.owner.synth.getBaseNote(this.track);
					// Playback rate doubles for every 12 semitones above the track's base note; 7
					// semitones gives about 1.498.
					float rate = (float) Math.pow(2.0D, noteDiff / 12.0D);
					this.owner.synth.playTrackAtRate(this.track, rate);
					// make chaser on fret
					owner.cursorX = x;
				}
			}
			
		}
		
		// stop the sound once the note has been released for the full duration
		if (endTime > 0 && state != "finished") {
			// Timed from release, not from the hit, so a note released early still sounds for the
			// full duration afterwards.
			if (currentTime - endTime >= duration) {
				state = "finished";
				if (owner.melodyEnabled)
					owner.synth.recycleTrack();
			}
		}
	}

	public final float getY()
	{
		return y;
	}

	public final int getAlphaValue() {
		return (int) (255 * alpha); 
	}
	
	public final float getPosition() {
		return position;
	}

	public final Boolean isAlive() {
		// A released note counts as dead at once, even though its sound plays on until update
		// marks it finished.
		if (endTime > 0 || state == "finished") return (false);
		return (true);
	}
	
	public final void release() 
	{
		endTime = System.currentTimeMillis();
	}
	
	public final void pause()
	{
		paused = true;
		pauseTime = System.currentTimeMillis();
	}
	
	public final void resume()
	{
		// the time spent paused does not count towards the fall or the release
		if (paused) {
			long pausedFor = System.currentTimeMillis() - pauseTime;
			startTime += pausedFor;
			if (endTime > 0) endTime += pausedFor;
		}
		paused = false;
	}
}
