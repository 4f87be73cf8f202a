/*
 * Plays the synthesized audio stream on a background thread: run either starts a native
 * buffer-queue engine and idles, or streams PCM from the native fillBuffer into a 44.1 kHz stereo
 * 16-bit AudioTrack. Tone data reaches the native side through loadToneSet, which hands each
 * RawAudioTrack's samples and loop points to loadToneForLevels. playNote, silence, setPitch,
 * setGain and slurToLevel steer the native voice while run keeps streaming. requestStop, called
 * from another thread, sets the flag that ends run's loop.
 */
package com.dalvatra.ibone;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer implements Runnable
{
    /* Whether playback runs through the native engine instead of the AudioTrack loop. */
    private boolean useNativeEngine = false;

    /**
     * Volatile because requestStop writes it from another thread while run's loop reads it;
     * without it the loop might never see the stop.
     */
    private volatile boolean stopRequested;
    private boolean playing = true;
    private AudioTrack track;
    private short[] buffer;
    private int offset;
    private int bufferSize = 512;
    
    /**
     * In native mode, shutdown is called here at once, not only when run leaves its sleep loop.
     */
    public final void requestStop() {
    	// The playing should end after this call of requestStop()
        stopRequested = true;
        if (useNativeEngine)
		{
			shutdown();
		}
    }

    public AudioPlayer()
    {
        int bufferLength;
        // Minimum size in bytes for this format, used as the AudioTrack's internal buffer size.
        bufferLength = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO,  AudioFormat.ENCODING_PCM_16BIT);

        // Holds 512 interleaved shorts, which is 256 stereo frames, about 5.8 ms at 44100 Hz.
        buffer = new short[bufferSize];
        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                               44100,
                               AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                               AudioFormat.ENCODING_PCM_16BIT,
                               bufferLength,
                               AudioTrack.MODE_STREAM);
       
        offset = 0;
        playing = false;
    }

    static {
            // Runs once when the class initializes, so the library is loaded before any native
            // method can be called.
            System.loadLibrary("audio-player-jni");
    }

    public static native void createEngine();
    public static native void createBufferQueueAudioPlayer();
    public static native void shutdown();
    public native int fillBuffer(short[] audioData, int samples);
    
    public native int loadToneForLevels(
    							int[] sampleIndices,
    							int sampleCount,
    							byte[] tone, 
    							int loopStart,
    							int loopEnd,
    							int offset);
    public native void setPitch(int frequency);
    public native void play(int sampleIndex);
    public native void stopNote();
    public native void setGain(int gainLevel);
    public native void slurToLevel(int levelIndex);

    public final void playNote(int trackNum){
    	playing = true;
    	play(trackNum);
    }

    public final void loadToneSet(AudioTrackPlayer toneSet){
    	int sampleCount;
    	int[] sampleIndices;
    	
    	byte[] levelAudioData;
    	
    	// Each track's samples, sample indices, loop start and end, and read offset are passed to
    	// the native side in the order getTrackInfos returns them.
    	for (RawAudioTrack trackData: toneSet.getTrackInfos()){
			levelAudioData = trackData.getAudioData();    
			sampleCount = trackData.getSampleCount();			
			sampleIndices = AudioTrackPlayer.getSampleIndices(trackData);
			loadToneForLevels(sampleIndices, sampleCount, levelAudioData, trackData.getLoopStart(), 
							trackData.getLoopEnd(), trackData.getReadOffset());
			
		}	
    }
    
    public final void silence(){
    	playing = false;
		stopNote();
	}
    
	@Override
	public void run() {
	
		if (useNativeEngine)
		{
			createEngine();
			createBufferQueueAudioPlayer();

			// Polls once a second, so the exit can lag a stop request by up to a second; an
			// interrupt only logs and the loop continues.
			while (!stopRequested)
			{
				try {
				    // Now sleep 1 second at a time until told to stop:
				    Thread.currentThread().sleep(1000);
				} 
				catch (InterruptedException ie) 
				{
				    ie.printStackTrace();
				}
			}
			
			shutdown();
			return;
		}
		
		track.play();
		while (!stopRequested)
        {
			// The native side fills all 512 shorts; write in MODE_STREAM blocks until the track
			// has room, which paces this loop to playback speed.
			fillBuffer(buffer,bufferSize);
			
			track.write(buffer, 0, bufferSize);
        }
		// The track is released after the loop, so run can stream only once per AudioPlayer
		// instance.
		track.stop();
		track.release();
	}
}
