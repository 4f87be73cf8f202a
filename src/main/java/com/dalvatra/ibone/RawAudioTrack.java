/*
 * Holds one sound sample loaded from a raw resource and builds static-mode AudioTrack instances
 * from it. The constructor stores the note, loop and sample-index settings and loads the bytes
 * once. createTrack can then be called repeatedly, for example by TrackStopper to refill a slot.
 * Each call makes a new muted mono 16-bit 44100 Hz track with the full data written, looping
 * endlessly between the loop points.
 */
package com.dalvatra.ibone;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.InputStream;

public final class RawAudioTrack {
	private int[] sampleIndices = new int[16];
	private int baseNote;
	private byte[] audioData;
	private int loopStart, loopEnd;
	private int resourceId;
	private Context context;
	private int readOffset;
	private int sampleCount;
	
	public RawAudioTrack(int baseNote, Context appContext, int resId, int loopStartFrame, int loopEndFrame, int[] indices, int sampleCount) throws IOException {
		// Store the track parameters.
		this.baseNote = baseNote;
		resourceId = resId;
		context = appContext;
		
		// Load looping parameters.
		if (loopStartFrame > 0) {
			loopStart = loopStartFrame;
		}
		
		if (loopEndFrame > 0) {
			loopEnd = loopEndFrame;
		}
		
		sampleIndices = indices;
		this.sampleCount = sampleCount;
		
		loadAudioData();
	}
	
	private void loadAudioData() {
		InputStream ins = null;
		try {
			ins = context.getResources().openRawResource(resourceId);
			// available() is taken as the total size; the first 4094 bytes are skipped and the
			// rest are kept. For example, a 10000-byte resource gives a 5906-byte array. A
			// resource of 4094 bytes or fewer gives a negative size, and the resulting
			// NegativeArraySizeException is not caught here.
			audioData = new byte[ins.available() - 4094];
			ins.skip(4094);
			// A read may return only part of the data, so each read goes on where the last ended.
			int filled = 0, count;
			while(filled < audioData.length && (count = ins.read(audioData, filled, audioData.length - filled)) != -1) {
				filled += count;
			}
		} catch(IOException ex) {
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	
	public AudioTrack createTrack() throws TrackCreationException {
		AudioTrack retVal = new AudioTrack(AudioManager.STREAM_MUSIC,
											44100, 
											AudioFormat.CHANNEL_CONFIGURATION_MONO,
											AudioFormat.ENCODING_PCM_16BIT, 
											this.audioData.length,
											AudioTrack.MODE_STATIC);
		
		try {
			// The byte values are halved into 16-bit frames, and loopEnd is added to loopStart, so
			// it acts as a length. For example, loopStart 8000 and loopEnd 4000 give frames 4000
			// to 6000. A count of -1 loops forever.
			retVal.setLoopPoints(loopStart / 2, (loopStart + loopEnd) / 2, -1);
			retVal.write(audioData, 0, audioData.length);
			retVal.setStereoVolume(0, 0); // Start muted.
		} catch(Exception ex) {
			// Any setup failure becomes a TrackCreationException, which TrackStopper reports to
			// the UI handler.
			throw new TrackCreationException("");
		}
		return retVal;
	}
	
	public int getBaseNote() {
		return baseNote;
	}
	
	public int[] getSampleIndices() {
		return sampleIndices;
	}
	
	public byte[] getAudioData() {
		return audioData;
	}
	
	public int getLoopStart() {
		return loopStart;
	}
	
	public int getLoopEnd() {
		return loopEnd;
	}
	
	public int getReadOffset() {
		return readOffset;
	}
	
	public int getSampleCount() {
		return sampleCount;
	}
}
