package com.dalvatra.ibone;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * The MicrophoneMeter class provides a simple meter to detect microphone
 * amplitude.
 */
public final class MicrophoneMeter {

    private MediaRecorder recorder = null;
    private double amplitude = 0;
    private boolean recording = false;

    /**
     * Starts the recording.
     */
    public final void start() {
        // Only the first start creates a recorder; output goes to /dev/null because only the
        // amplitude is read.
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile("/dev/null");

            // A microphone that cannot be prepared or started (no permission, in use) is let go,
            // and the meter stays off.
            try {
                recorder.prepare();
                recorder.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
                return;
            } catch (IOException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
                return;
            }
            amplitude = 0;
            recording = true;
        }
    }

    /**
     * Stops the recording.
     */
    public final void stop() {
        // recording becomes false even if no recorder was running.
        if (recorder != null) {
        	recorder.stop();
            recorder.release();
            recorder = null;
        }
        recording = false;
    }

    public final boolean isRecording() {
    	return recording;
    }
    
    /**
     * Returns the audio level in the range [0, 0.5].
     */
    public final double getLevel() {
        // getMaxAmplitude reports the peak since its previous call, so each call consumes it.
        // Example: 16384 gives about 0.25.
        double amp = 0;
        if (recorder != null) {
            // returns amplitude from 0 to 32767
        	amp = recorder.getMaxAmplitude() / 32767.0 / 2.0;
        }
        // filter by IIR smoothing
        if (amp != 0) { 
	        // A zero reading leaves the last level in place; with alpha 1, each nonzero reading
	        // replaces it outright.
	        double alpha = 1;
	        amplitude = alpha * amp + (1-alpha) * amplitude;
        }
        return amplitude;
    }
}
