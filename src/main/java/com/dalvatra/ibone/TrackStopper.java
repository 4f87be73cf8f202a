/*
 * Worker loop for one track slot of AudioTrackPlayer. For the first AudioTrack in pendingStops, it
 * builds a fresh track from the slot's source and adds it to the slot's queue. It then waits
 * owner.stopDelay, stops, flushes and releases the old track, and removes it from the list. While
 * idle it polls every 1 ms. An interrupt sets quitRequested, and the loop exits after finishing
 * its current pass.
 */
package com.dalvatra.ibone;

import android.media.AudioTrack;
import android.os.Message;

import java.util.ArrayList;

public final class TrackStopper implements Runnable {
	
	private AudioTrackPlayer owner;
	private boolean quitRequested;
	private int trackSlot;
	private boolean stopped;
	private int pendingIndex;
	private boolean working;
	/**
	 * Package-visible; tracks to retire are added to this list from outside the loop.
	 */
	ArrayList pendingStops;
	private AudioTrack currentTrack;
	private AudioTrack nextTrack;
	
	public TrackStopper(AudioTrackPlayer trackPlayer, int trackIndex) {
		owner = trackPlayer;
		pendingIndex = -1;
		trackSlot = trackIndex;
		pendingStops = new ArrayList();
		stopped = true;
		quitRequested = false;
		working = false;
	}

	@Override
	public final void run() {		
		while(!quitRequested || working) {
			if (pendingStops.size() > 0) {
				AudioTrack currentTrack = (AudioTrack)pendingStops.get(0);
				
				AudioTrack newTrack = null;
				try {
					newTrack = owner.trackSources[trackSlot].createTrack();
				} catch (TrackCreationException ex) {
					// If building the replacement fails, message 1 is sent to the UI handler.
					owner.uiHandler.sendMessage(Message.obtain(owner.uiHandler, 1));
				}
				
				// The replacement is queued before the old track is stopped, so the slot has a new
				// track while the stop delay runs.
				owner.trackQueues[trackSlot].add(newTrack);
				
				try {
					Thread.currentThread().sleep(owner.stopDelay);
				} catch (InterruptedException ex) { quitRequested = true; }
				
				currentTrack.stop();
				
				try {
					// A 30 ms pause separates stop from flush.
					Thread.currentThread().sleep(30);
				} catch (InterruptedException ex) { quitRequested = true; }
				
				currentTrack.flush();
				
				try {
					Thread.currentThread().sleep(0);
				} catch (InterruptedException ex) { quitRequested = true; }
				
				currentTrack.release();
				
				try {
					Thread.currentThread().sleep(0);
				} catch (InterruptedException ex) { quitRequested = true; }
				
				pendingStops.remove(0);
				
				stopped = true;
				working = false;
			} else {
				working = false;
				
				if (nextTrack != null) {
					currentTrack = nextTrack;
					nextTrack = null;
				}
				
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException ex) { 
					quitRequested = true;
					working = true;
				}
			}
		}
	}
}
