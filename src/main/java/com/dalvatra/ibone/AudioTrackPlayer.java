/*
 * Plays notes from a set of sampled sources through one of two backends chosen by the static
 * backendMode: per-source queues of AudioTracks serviced by TrackStopper threads, or one
 * AudioPlayer on its own thread. In queue mode the constructor puts two tracks in each queue and
 * starts a stopper for each index. The play methods start a queue's head and record its index in
 * currentTrack, which setVolume and recycleTrack then act on. recycleTrack mutes the head, removes
 * it and hands it to that index's stopper.
 */
package com.dalvatra.ibone;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Pools/concurrently manages multiple AudioTrack objects
 * and provides them a uniform interface for calling outside classes.
 *
 */
public final class AudioTrackPlayer {
	Context context;
	final static int NUMBER_TRACKS = 16;
    final static int NUMBER_THREADS = NUMBER_TRACKS;
	RawAudioTrack[] trackSources  = new RawAudioTrack[NUMBER_TRACKS]; // Sources the AudioTracks are created from
	/**
	 * The arrays created here are replaced by those passed to the constructor, so their lengths
	 * follow the caller's arrays.
	 */
	private RawAudioTrack[] trackInfos = new RawAudioTrack[NUMBER_TRACKS];
	private int[] intervalsUp       = new int[NUMBER_TRACKS];
	private int[] intervalsDown     = new int[NUMBER_TRACKS];
	
    private static int backendMode = 0; // 0 = AudioTrack queues, otherwise AudioPlayer
	
	
	/*
	 * Queues of AudioTracks, one per source. getTrack returns the head of a
	 * queue; recycleTrack removes it and hands it to the stopper thread.
	 */
	
	ArrayList[] trackQueues = new ArrayList[NUMBER_TRACKS];
	private AudioTrack[] audioTracks = new AudioTrack[NUMBER_TRACKS]; //the AudioTracks
    private float[] trackVolumes = new float[NUMBER_TRACKS];
    private float volume;

	private int currentTrack;  //currently stopped or playing track
    int stopDelay;

	/*
	 * Stopper threads and their runnables, one per track index.
	 */
	private Thread[] trackThreads = new Thread[NUMBER_THREADS];
	/**
	 * Paired by index with trackThreads: recycleTrack adds to this runner's pendingStops, and
	 * fills both entries together when the thread slot is null.
	 */
	private TrackStopper[] trackStoppers = new TrackStopper[NUMBER_THREADS];
    
    private AudioPlayer player;
    private Thread playerThread;

	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the constructing thread's
	 * Looper, and the constructor must run on a thread that has one. A message with what 1 opens
	 * the error dialog there.
	 */
	Handler uiHandler = new PlaybackErrorHandler(this);
	
	
	/**
	 * Stores the track data and starts the selected playback backend.
	 */
	public AudioTrackPlayer(Context c, RawAudioTrack[] infos, RawAudioTrack[] sources, int[] intervalsUp, int[] intervalsDown)
	{
		context = c;
		trackInfos = infos;
		trackSources = sources;
		this.intervalsUp = intervalsUp;
		this.intervalsDown = intervalsDown;
        volume = .75f;
		
		int minsize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Quadratic in the minimum buffer size, then truncated to int: for a minsize of 4096 it is
		// 2.5 + 7.5 + 20 = 30.
		stopDelay = (int)(1.4901161193847656e-07 * minsize * minsize + 0.0018310546875 * minsize + 20);

        if (backendMode == 0) {
		try {
			startStopperThreads();
		} catch (TrackCreationException e) {
			e.printStackTrace();
			// tell the user, as a stopper thread does when it cannot make a track
			uiHandler.sendMessage(Message.obtain(uiHandler, 1));
		}
        } else {
            player = new AudioPlayer();
            playerThread = new Thread(player,
					"audioPlayerThread");

            player.loadToneSet(this);
            playerThread.start();
        }
	}

	public static int[] getSampleIndices(RawAudioTrack track)
	{
		return track.getSampleIndices();
	}

	
	/**
	 * Maps a MIDI note to an offset within its range and the index of that range.
	 */
	public static int[] computeFingering(int midinote) {
		int track = 0;
		int column = 0;
		
		// Each range counts down from its upper boundary: midinote 40 lies in 35..46, which gives
		// column 47 - 40 - 1 = 6 and track 1. All notes below 35 go to track 0 (34 gives column
		// 0), and notes of 83 and above match no branch and return {0, 0}.
		if (midinote < 35) {
			column = 35 - midinote - 1;
			track = 0;
		} else if (midinote >= 35 && midinote < 47) {
			column = 47 - midinote - 1;
			track = 1;
		} else if (midinote >= 47 && midinote < 54) {
			column = 54 - midinote - 1;
			track = 2;
		} else if (midinote >= 54 && midinote < 59){
			column = 59 - midinote - 1;
			track = 3;
		} else if (midinote >= 59 && midinote < 63) {
			column = 63 - midinote - 1;
			track = 4;
		} else if (midinote >= 63 && midinote < 66) {
			column = 66 - midinote - 1;
			track = 5;
		} else if (midinote >= 66 && midinote < 68) {
			column = 68 - midinote;
			track = 6;
		} else if (midinote >= 68 && midinote < 71) {
			column = 71 - midinote - 1;
			track = 7;
		} else if (midinote >= 71 && midinote < 73) {
			column = 73 - midinote - 1;
			track = 8;
		} else if (midinote >= 73 && midinote < 75) {
			column = 75 - midinote - 1;
			track = 9;
		} else if (midinote >= 75 && midinote < 77) {
			column = 77 - midinote - 1;
			track = 10;
		} else if (midinote >= 77 && midinote < 78) {
			column = 78 - midinote - 1;
			track = 11;
		} else if (midinote >= 78 && midinote < 80) {
			column = 80 - midinote - 1;
			track = 12;
		} else if (midinote >= 80 && midinote < 81) {
			column = 81 - midinote - 1;
			track = 13;
		} else if (midinote >= 81 && midinote < 82) {
			column = 82 - midinote - 1;
			track = 14;
		} else if (midinote >= 82 && midinote < 83) {
			column = 83 - midinote - 1;
			track = 15;
		}
		
		return new int[] { column, track };
	}
	
	
	/**
	 * Create two tracks per source and start a stopper thread for each.
	 */
	private void startStopperThreads() throws TrackCreationException {

        int i = 0;

        // There is one queue and one stopper for each source, in trackSources order. If
        // createTrack throws, the loop stops there and later sources get no queue or thread.
        for (RawAudioTrack clip : trackSources) {
            ArrayList<AudioTrack> queue = new ArrayList<AudioTrack>();
            queue.add(clip.createTrack());
            queue.add(clip.createTrack());
            trackQueues[i] = queue;
            currentTrack = i;
            TrackStopper runner = new TrackStopper(this, currentTrack);
            Thread thread = new Thread(runner);
            trackThreads[currentTrack] = thread;
            trackStoppers[currentTrack] = runner;
            thread.start();
            i++;
        }
        // Left at 2 afterwards, so a setVolume or recycleTrack call before any note is played acts
        // on queue 2.
        currentTrack = 2;
    }

    /**
     * Returns the head of the queue for the given track, or null if it is empty.
     *
     * @return the track
     */
    private AudioTrack getTrack(int trackID) {
        AudioTrack t = null;
        try {
            // An empty queue throws IndexOutOfBoundsException, which is caught so that null is
            // returned; playTrackAtRate and setVolume check for that null.
            t = (AudioTrack)trackQueues[trackID].get(0);
        } catch (IndexOutOfBoundsException e) {
        }

        return t;
    }


	/**
	 * Alert user that audio is not available.
	 */
	public final void showPlaybackError()
	{			
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Oops...");
		alertDialog.setMessage("Unable to play. Try stopping other running audio applications.");
		alertDialog.setButton("OK", new FinishDialogListener(this));
		alertDialog.show();
	}

	
	/**
	 * Find a <code>AudioTrack</code> and play it at the specified index.
	 */
	public final void playTrack(int trackNum)
	{
        if (backendMode == 0) {
            // Starts at a fixed 0.75 rather than the stored volume, unlike playTrackAtRate.
            trackVolumes[trackNum] = .75f;
            getTrack(trackNum).setStereoVolume(trackVolumes[trackNum], trackVolumes[trackNum]);
            getTrack(trackNum).play();
        } else {
            player.playNote(trackNum);
        }
        currentTrack = trackNum;
	}
	
	
	public final void playTrackAtRate(int trackNum, float rate)
	{
        if (backendMode == 0) {
            AudioTrack t = getTrack(trackNum);
            if (t != null) {
                trackVolumes[trackNum] = volume;
                t.setStereoVolume(volume, volume);
                setPitch(trackNum, rate);
                t.play();
            }

        } else {
            player.playNote(trackNum);
        }
        currentTrack = trackNum;
	}

	
	/**
	 * Stop all <code>AudioTrack</code>s.
	 */
	public final void stopAll() {
        if (backendMode == 0) {
            // Stoppers are interrupted first. Each queued track is then stopped only if
            // initialized, since AudioTrack.stop throws IllegalStateException on an uninitialized
            // track, and is then released.
            for (Thread t : trackThreads)
                if (t != null)
                    t.interrupt();

            for (int i = 0; i < NUMBER_TRACKS; i++) {
                ArrayList<AudioTrack> trackQueue = trackQueues[i];
                if (trackQueue != null) {
                    for (AudioTrack track : trackQueue) {
                        if (track != null) {
                            if (track.getState() != AudioTrack.STATE_UNINITIALIZED) {
                                track.stop();
                            }
                            track.release();
                        }
                    }
                }
            }
        } else {
            player.requestStop();
        }
    }

	

	
	
    public final void setVolume(int volLevel) {
        // volLevel is in thousandths and is clamped: 750 gives 0.75, 1500 gives 1 and -10 gives 0.
        float vol = (float)volLevel / 1000f;
        if (vol > 1) vol = 1;
        else if (vol < 0) vol = 0;
        volume = vol;
        if (backendMode == 0) {
            // Only the head of currentTrack's queue changes now; later notes pick up the stored
            // volume in playTrackAtRate.
            AudioTrack track = getTrack(currentTrack);

            if (track != null) {
                track.setStereoVolume(volume, volume);
            }
        } else {
            player.setGain((int)(volume * 1000f));

        }
	}


    public final void setPitch(int trackNum, float rate) {
        // AudioTrack takes the rate in samples per second, scaled from 44100, so rate 0.5 gives
        // 22050. The AudioPlayer is given the rate in thousandths.
        if (backendMode == 0) {
            AudioTrack track = getTrack(trackNum);
            if (track != null)
                track.setPlaybackRate((int)(44100f * rate));
        } else {
            player.setPitch((int)(1000f * rate));
        }
    }

    public final float getTrackLevel(int trackIndex) {
        // The sum of the two interval counts as a float: 3 up and 2 down give 5.0.
        return (float) intervalsUp[trackIndex] + intervalsDown[trackIndex];
    }

	
	public final void recycleTrack() {
        if (backendMode == 0) {
            // An empty queue is left alone. Otherwise the head leaves the queue, so the next
            // getTrack returns the second track.
            if (trackQueues[currentTrack].size() > 0) {
                AudioTrack t = (AudioTrack) trackQueues[currentTrack].remove(0);
                // Muted at once so the note goes silent before its stopper gets to it.
                t.setStereoVolume(0f, 0f);
                if (trackThreads[currentTrack] != null) {
                    trackStoppers[currentTrack].pendingStops.add(t);
                } else {
                    // With no stopper thread for this index, a new one is built with the track
                    // already pending, and it is stored in both arrays.
                    TrackStopper runner = new TrackStopper(this, currentTrack);
                    runner.pendingStops.add(t);
                    Thread thread = new Thread(runner);
                    trackThreads[currentTrack] = thread;
                    trackStoppers[currentTrack] = runner;
                    thread.start();
                }
            }
        } else {
            player.silence();
        }
    }


    public final void slideToTrack(int nextTrackIndex, float rate) {
        if (backendMode == 0) {
            recycleTrack();
            try {
                // A 10 ms pause between recycling the old note and starting the next one; an
                // interrupt is printed and the next note still plays.
                Thread.currentThread().sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            playTrackAtRate(nextTrackIndex, rate);
        } else {
            player.slurToLevel(nextTrackIndex);
            // The player path does not go through playTrackAtRate, so currentTrack is set here.
            currentTrack = nextTrackIndex;
        }
    }
	

	public final RawAudioTrack[] getTrackInfos() {
		return trackInfos;
	}
	
	public final int getBaseNote(int trackNum) {
		return trackSources[trackNum].getBaseNote();
	}
}
