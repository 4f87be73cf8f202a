/*
 * Holds fade settings for a PlaybackThread: a 500 ms duration, paired start and end levels, and a
 * gain that begins at zero in the "prepping" state.
 */
package com.dalvatra.ibone;

final class NoteFadeState {

    private PlaybackThread owner;

    private float gainStart;

    private float gainEnd;

    private float gain;

    private float durationMs;
    private String state;
    private long createdAt;
    private long lastTriggerTime;

    // start and end values of the gain function
    private float[] startLevels;
    private float[] endLevels;

    public NoteFadeState(PlaybackThread source) {
        owner = source;
        startLevels = new float[]{0.0f, 0.75f};
        endLevels = new float[]{1.0f, 0.5f};
        durationMs = 500f;
        state = "prepping";
        gainStart = 1.0f;
        gainEnd = 1.0f;
        gain = 0.0f;
        // store the time it's created
        createdAt = System.currentTimeMillis();
        // -1 marks that no trigger has happened yet.
        lastTriggerTime = -1;
    }

}
