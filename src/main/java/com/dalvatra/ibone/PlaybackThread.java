package com.dalvatra.ibone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws the grid, bone, slide and falling note sprites on the surface, and drives the synth from
 * touches and device tilt. The run loop draws while holding the surfaceHolder lock, and
 * syncSurface and syncDraw take that same lock to wait for a frame to finish.
 */
final class PlaybackThread extends Thread {

    AudioTrackPlayer synth;
    double breathLevel;
    Song song;
    private MainView view;
    private SongSequence noteSequence;
    private Matrix rotationMatrix;
    private float longSide;
    private float shortSide;
    private Bitmap boneBitmap;
    private Bitmap slideBitmap;
    private Bitmap fingerBitmap;
    private float scale;
    private float leftMargin;
    private float rightMargin;
    private float columnWidth;
    private float rowHeight;
    float cursorX;
    private float gridOffsetY = 0.0f;
    private int boneY;
    private int boneX;
    private float slideY;
    private float slideOffsetX;
    private boolean gridOnTop;
    private float gridAlpha;
    private MediaPlayer player;

    // the last tilt angle of the device
    private float lastAngle;

    private float lastTouchX = 0.0f;
    private float lastTouchY = 0.0f;
    private boolean running;
    private SurfaceHolder surfaceHolder;

    // handler to notify main view of state change
    Handler messageHandler;

    MicrophoneMeter microphone;
    Handler tickHandler;

    Boolean clearBackground = false;
    Boolean paused = false;
    Boolean touching = false;
    /**
     * Holds the track last chosen by calcPitchRatio. A touch that moves onto a different track
     * slides the synth to it.
     */
    int lastNoteIndex = 3;
    /**
     * Starts true, so touches drive the synth until togglePlay starts the song.
     */
    private Boolean stopped = true;
    Boolean melodyEnabled = false;
    private Boolean backgroundEnabled = true;
    private float volume = 1.0f;
    private ArrayList<FallingNote> noteSprites = new ArrayList<FallingNote>();
    private boolean recording = false;
    private ArrayList<HashMap> recordedEvents = new ArrayList<HashMap>();
    private int unusedCount = 0;
    private long lastTimestamp = -1;
    private long baseTime = LookupTables.greensleevesTable[0][0];
    private boolean keepScreenOn = false;
    private boolean screenOnPending = true;
    private NoteFadeState fadeState = new NoteFadeState(this);
    private long nextStepTime;
    private long startTime;

    /** Handles the surface on which the playback is shown. */
    public PlaybackThread(MainView source,
            SurfaceHolder surfaceHolder,
            Context context,
            Handler handler) {
        // get handles to some important objects
        view = source;
        this.surfaceHolder = surfaceHolder;
        this.messageHandler = handler;
        view.context = context;
        context.getResources();

        rotationMatrix = new Matrix();
        rotationMatrix.setRotate(180, longSide / 2f, shortSide / 2f);

        DisplayMetrics displayMetrics =
            view.getResources().getDisplayMetrics();
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;
        int calibrationResolution = 480;
        // The long side is always treated as the width, so the layout is landscape whatever the
        // current orientation.
        if (w > h) {
            longSide = w;
            shortSide = h;
        }
        else {
            longSide = h;
            shortSide = w;
        }
        int boneResId;
        int slideResId;
        // Artwork is chosen by the short side. Above 540 px it uses the 1280 set calibrated at
        // 720; above 480 px the 960 set at 540; otherwise the 854 set at 480.
        if (shortSide > 540) {
            boneResId = R.drawable.bone_1280;
            slideResId = R.drawable.slide_1280;
            calibrationResolution = 720;
        }
        else if (shortSide > 480) {
            boneResId = R.drawable.bone_960;
            slideResId = R.drawable.slide_960;
            calibrationResolution = 540;
        }
        else {
            boneResId = R.drawable.bone_854;
            slideResId = R.drawable.slide_854;
            calibrationResolution = 480;
        }

        boneBitmap = BitmapFactory.decodeResource(view.getResources(), boneResId);
        slideBitmap = BitmapFactory.decodeResource(view.getResources(), slideResId);
        // the bone and slide are scaled by the ratio between the screen's
        // short side and the height they were drawn for
        fingerBitmap = BitmapFactory.decodeResource(view.getResources(),
                R.drawable.finger_pos_clear_100);
        // Example: a 520 px short side picks the 960 set and gives 520 / 540 ≈ 0.963. A 480 px
        // short side gives exactly 1, so no rescaling happens.
        float ratio = shortSide / (float)calibrationResolution;
        if (ratio != 1.0f) {
            boneBitmap = scaleBitmap(boneBitmap, ratio);
            slideBitmap = scaleBitmap(slideBitmap, ratio);
        }

        // the finger is enlarged when the screen density is below the grid scale
        scale = (shortSide / 320f);
        // Example: a 720 px short side gives scale 2.25. With density 2.0, the finger is enlarged
        // by 1.125.
        if (view.getResources().getDisplayMetrics().density < scale) {
            fingerBitmap = scaleBitmap(fingerBitmap, (scale / view.getResources().getDisplayMetrics().density));
        }

        // The size of the grid scales to the size of the screen.
        leftMargin = 22f * scale;
        rightMargin = 12f * scale;
        // Eight rows fill the short side and six columns fill the width between the margins.
        // Example: 1280 x 720 at scale 2.25 gives 90 px rows, margins of 49.5 and 27, and columns
        // of (1280 - 76.5) / 6 ≈ 200.6 px.
        rowHeight = (shortSide) / 8f;
        cursorX = leftMargin;
        columnWidth = (longSide - leftMargin - rightMargin) / 6f;

        // Six whole rows of the truncated integer row height, the reference that the bone and
        // slide heights are measured from.
        int offscreenHeight = ((int)rowHeight) * 6;
        int boneOffsetY = (int)(169.33333f * scale);
        int slideOffsetY = (int)(12.666667f * scale);
        int notchHeight = (int)(40 * scale);
        // Centers the notch height inside one row. This local shadows the slideY field, which is
        // set from it below.
        int slideY = (int)((rowHeight - notchHeight) / 2f);
        int firstNoteRowY = offscreenHeight - boneOffsetY;
        boneY = firstNoteRowY + slideY;
        // the bone X position is measured from the third column
        float firstNoteColumnX = 17.333334f * scale;
        int boneX = (int)(firstNoteColumnX + columnWidth * 2 + leftMargin);
        int boneImageWidth = (int)(216 * scale);
        // Stored as the left edge of the bone image, which ends at the point computed above.
        this.boneX = boneX - boneImageWidth;
        int firstNoteRowDy = (offscreenHeight - slideOffsetY);
        this.slideY = firstNoteRowDy + slideY;
        // The slide is drawn this far left of cursorX.
        slideOffsetX = (int)(-61.333332f * scale);

        // grab the preferences
        SharedPreferences settings = view.context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        // These decide whether the grid is drawn over or under the bone, and how opaque it is. The
        // default 0.25 gives paint alpha 63.
        gridOnTop = settings.getBoolean("gridOnTop", false);
        gridAlpha = settings.getFloat("gridAlpha", 0.25f);

        // Created with no looper argument, so tickTask runs on the thread that constructs this
        // object, not on this drawing thread.
        tickHandler = new Handler();
        microphone = new MicrophoneMeter();
        startTime = System.currentTimeMillis();

        // prevent screen from shutting off
        if (keepScreenOn) {
            holdScreenOn();
            screenOnPending = false;
        }
    }

    /** Maps a touch point to the row under it and returns the pitch ratio
     * for the touch position. */
    private float calcPitchRatio(float x, float y) {
        float boardWidth = longSide - leftMargin - rightMargin;
        float slop = x - leftMargin;
        // the track number depends on the y position only
        float base = shortSide - y - gridOffsetY;

        // if the actual projected x is less than the left margin, overwrite
        // slop to be zero
        if (x < leftMargin) {
            slop = 0;
        }

        // Rows count up from the bottom starting at 1. Example: with a 720 px short side and 90 px
        // rows, y = 700 gives base 20 and track 1.
        int trackNumber = ((int)(base / rowHeight)) + 1;
        // the x position lowers the pitch of the row's note
        float level = synth.getTrackLevel(trackNumber) - slop * 6f / boardWidth;
        // level is in semitones and 2^(level / 12) turns it into a playback rate. Crossing the
        // whole board lowers the pitch by 6 semitones; for example, level -6 gives a rate of about
        // 0.707.
        float ratio = (float)Math.pow(2.0, level / 12f);
        if (trackNumber != lastNoteIndex && touching) {
            // touched a different key - slide to it, but not if touch was lifted
            synth.slideToTrack(trackNumber, ratio);
        }
        // Updated even when not touching, so the next touch-down plays this track.
        lastNoteIndex = trackNumber;
        return ratio;
    }

    /** Scales a bitmap by the given ratio. */
    private static Bitmap scaleBitmap(Bitmap original, float ratio) {
        // create a scaling matrix for resizing the bitmap
        Matrix matrix = new Matrix();

        int width = original.getWidth();
        int height = original.getHeight();
        // The last argument of createBitmap turns on filtering, which smooths the scaled pixels.
        matrix.setScale(ratio, ratio);

        // recreate the image at the desired size and return it
        return Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
    }

    /** Creates the player from a URI. */
    private MediaPlayer createPlayer(Uri uri) throws IOException, URISyntaxException {
        // a song without a sound has nothing to open
        if (uri == null) {
            throw new IOException("No sound for " + song);
        }
        // Any previous player is released before a new one is built.
        if (player != null) {
            player.release();
        }
        MediaPlayer newPlayer = new MediaPlayer();
        newPlayer.setOnErrorListener(new PlayerErrorListener(this));
        newPlayer.reset();
        // Bundled resources are opened through the context. Anything else is read as a file URI
        // and handed over by file descriptor.
        if (uri.getScheme().equals("android.resource")) {
            newPlayer.setDataSource(view.context, uri);
        }
        else {
            File file = new File(new URI(uri.toString()));
            FileInputStream inputStream = new FileInputStream(file);
            FileDescriptor descriptor = inputStream.getFD();
            newPlayer.setDataSource(descriptor);
            inputStream.close();
        }
        // prepare() blocks until the source is ready, so the returned player can be started at
        // once.
        newPlayer.prepare();
        return newPlayer;
    }

    /** Draws the grid overlay. */
    private void drawGrid(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(16f * scale);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds("C", 0, 1, bounds);

        float width = longSide;
        float columnWidth = this.columnWidth;
        float rowHeight = this.rowHeight;

        // create the grid labels based on C
        String[] notes = {
            "C", "Db", "D", "Eb", "E", "F", "F#", "G", "Ab", "A", "Bb", "B"
        };
        // note index of the leftmost label of each row, read from the bottom up
        int[] leftRowNotes = {10, 10, 5, 10, 2, 5, 8, 10, 0};

        paint.setStyle(Paint.Style.STROKE);
        // skip the first row
        for (int i = 1; i < 9; i++) {
            paint.setColor(0xffEEEEEE);
            int alpha = (int)(255f * gridAlpha);
            paint.setAlpha(alpha);
            canvas.drawLine(0, rowHeight * i, width, rowHeight * i, paint);
        }

        // now the columns are labeled
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 8; j++) {
                // Labels drop one semitone per column and wrap below C; one wrap is enough because
                // i is at most 6. Row j from the top reads entry 8 - j. Example: entry 5 (F) in
                // column 2 gives 3 (Eb).
                int k = (leftRowNotes[8 - j]) - i;
                if (k < 0) {
                    k += 12;
                }
                // Bounds are measured once from "C", so every label is centered vertically using
                // that height.
                float h = bounds.height();
                // shadow first, then the label on top
                paint.setColor(Color.BLACK);
                int alpha = (int)(255f * gridAlpha);
                paint.setAlpha(alpha);
                // The shadow is offset one grid unit right and down.
                canvas.drawText(notes[k], (i * columnWidth) + leftMargin + 1 * scale, ((j + 0.5f) * rowHeight) + (h/2f) + 1 * scale, paint);
                paint.setColor(Color.WHITE);
                paint.setAlpha(alpha);
                canvas.drawText(notes[k], (i * columnWidth) + leftMargin, (h/2f) + ((j + 0.5f) * rowHeight), paint);
            }
        }
    }

    /** Sends a state update to the parent. */
    private void sendState(String stateKey) {
        // The state travels as the bundle key; its value is always "1".
        Message message = messageHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString(stateKey, "1");
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /** Sets the cursor (finger) X coordinate. */
    private void setCursorX(float newX) {
        // never show the cursor (finger) further to the left than the
        // left margin of the grid
        if (newX < leftMargin) {
            cursorX = leftMargin;
        }
        else {
            cursorX = newX;
        }
    }

    /** Draws the note sprites. */
    private void drawNoteSprites(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float width = fingerBitmap.getWidth();
        float height = fingerBitmap.getHeight();
        for (FallingNote note : noteSprites) {
            paint.setAlpha(note.getAlphaValue());
            float ratio = note.getPosition();
            float x = note.getX();
            float y = note.getY();
            Rect rect = new Rect();
            // move and resize the rectangle
            float left = x - (width * ratio);
            float top = y - (height * ratio);
            float right = x + (width * ratio);
            float bottom = y + (ratio * height);
            rect.set((int)left, (int)top, (int)right, (int)bottom);
            // draw the finger bitmap scaled around the sprite's position
            canvas.drawBitmap(fingerBitmap, null, rect, paint);
        }
    }

    /** Starts the ticker. */
    private void startTicking() {
        microphone.start();
        // The first tick runs 25 ms later, on the handler's thread.
        tickHandler.postDelayed(tickTask, 25);
    }

    /** Stops the ticker. */
    private void stopTicking() {
        // Pending tick posts are dropped before the ticker is stopped.
        tickHandler.removeCallbacks(tickTask);
        microphone.stop();
    }

    /** Stops playback. */
    final void stopPlayback() {
        // STATE_STOPPED is sent only when a player existed. The rest of the cleanup always runs.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            Message message = messageHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("STATE_STOPPED", "1");
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
        synchronized (surfaceHolder) {
            noteSprites.clear();
        }
        // if melody is playing, stop it
        if (melodyEnabled) {
            synth.recycleTrack();
        }
        releaseScreenOn();
        // Once stopped, touch events drive the synth again.
        stopped = true;
    }

    /** Holds the screen on. */
    private void holdScreenOn() {
        // view.context must be an Activity; any other context throws ClassCastException here.
        Activity activity = (Activity)view.context;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Allow the screen to be turned off after being held on. */
    private void releaseScreenOn() {
        Activity activity = (Activity)view.context;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Pauses all note sprites. */
    private void pauseSprites() {
        synchronized (surfaceHolder) {
            for (FallingNote note : noteSprites) {
                note.pause();
            }
        }
    }

    /** Resumes all note sprites. */
    private void resumeSprites() {
        synchronized (surfaceHolder) {
            for (FallingNote note : noteSprites) {
                note.resume();
            }
        }
    }

    /** Releases the first note sprite in the list that's alive (has not been
     * released yet). */
    private void endNextSprite() {
        // Sprites are kept in the order they were added, so a note end event releases the oldest
        // sprite still alive.
        for (FallingNote note : noteSprites) {
            if (note.isAlive()) {
                note.release();
                break;
            }
        }
    }

    /** Waits until no frame is being drawn on the surface. */
    public final void syncSurface() {
        // The empty block returns only after the run loop has left its synchronized block for the
        // current frame.
        synchronized (surfaceHolder) {
        }
    }

    /** Sets the paused state of the thread. */
    public final void setPaused(boolean pauseState) {
        // Pausing starts the ticker and unpausing stops it. The isRecording checks stop it from
        // being started or stopped twice.
        if (pauseState) {
            if (!microphone.isRecording()) {
                startTicking();
            }
            paused = true;
        }
        else {
            if (microphone.isRecording()) {
                stopTicking();
            }
            paused = false;
        }
    }

    /** Stops the ticker if the thread is paused. */
    public final void pauseIfNeeded() {
        // The ticker only runs while paused, so only then is there anything to stop.
        if (paused) {
            stopTicking();
        }
    }

    /** Starts the ticker again if the thread is paused. */
    public final void resumeIfNeeded() {
        if (paused) {
            startTicking();
        }
    }

    /** Posted by the tick handler. */
    public Runnable tickTask = new BreathTickTask(this);

    /** Handles a tilt of the device. The angle sets the melody volume. */
    public final void onAngleChanged(float angle) {
        // if paused, don't send events
        if (paused == false) {
            // Tilt is ignored entirely while paused, including lastAngle.
            lastAngle = angle;
            float normal = (float)-Math.toDegrees(angle / 10f);
            // add +90 shifts [-90, 0] to [0, 90]
            int level = (int)((90f + normal) / 135f * 0.6 * 1000.0);
            // Example: normal 0 gives (90 / 135) x 600 = 400, normal 45 gives 600, and normal -90
            // gives 0.
            synth.setVolume(level);
            // Action 3 records a tilt, with the angle stored as a long in thousandths of a degree.
            if (recording) {
                long time = System.currentTimeMillis() - startTime;
                HashMap h = new HashMap();
                h.put("time", time);
                h.put("action", 3);
                h.put("angle", (long)(normal * 1000f));
                recordedEvents.add(h);
            }
        }
    }

    /** Handles a touch event (press). */
    public final void onTouchDown(MotionEvent e) {
        // ignore if melody is playing
        if (stopped || melodyEnabled == false) {
            // A second down while already touching is ignored, so one touch owns the sound until
            // it lifts.
            if (touching) {
                return;
            }
            // get the pitch ratio
            float ratio = calcPitchRatio(e.getX(), e.getY());
            // While paused, the pitch and cursor still update but no note starts. touching stays
            // false, so the matching up does nothing.
            if (paused == false) {
                touching = true;
                synth.playTrackAtRate(lastNoteIndex, ratio);
            }
            setCursorX(e.getX());
            // Event times are milliseconds since construction. The actions are 1 down, 2 move, 0
            // up and 3 tilt.
            if (recording) {
                long time = System.currentTimeMillis() - startTime;
                HashMap h = new HashMap();
                h.put("time", time);
                h.put("action", 1);
                h.put("x", e.getX());
                h.put("y", e.getY());
                recordedEvents.add(h);
            }
        }
    }

    /** Loads a specific song. */
    public final void loadSong(Song song) {
        // stop whatever is playing
        stopPlayback();
        this.song = song;
        if (this.noteSequence != null) {
            this.noteSequence = null;
        }
        this.noteSequence = new SongSequence(view.context, this.song);
        if (player != null) {
            try {
                player = createPlayer(this.song.getSoundUri(view.context));
            } catch (IOException e) {
            } catch (IllegalArgumentException e) {
            } catch (SecurityException e) {
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                player = createPlayer(this.song.getSoundUri(view.context));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        // a sound that cannot be opened leaves no player
        if (player != null) {
            player.setOnCompletionListener(new PlayerCompletionListener(this));
        }
    }

    /** Runs the drawing loop, which also starts and releases the melody
     * notes of the song. */
    @Override
    public final void run() {
        // Runs until setRunning(false); each pass draws one frame.
        while (running) {
            Canvas c = null;
            try {
                // The finally block only unlocks a canvas that was actually obtained.
                c = surfaceHolder.lockCanvas(null);
                // must synchronize on surfaceHolder when drawing to canvas
                synchronized (surfaceHolder) {
                    long nowTime = System.currentTimeMillis();
                    if (nextStepTime <= nowTime) {
                        // update all notes every quantum
                        for (FallingNote note : noteSprites) {
                            note.update(nowTime);
                        }
                        // if the state is finished, remove it
                        ArrayList<FallingNote> releaseList = new ArrayList<FallingNote>();
                        // Finished sprites are collected first and removed afterwards, because
                        // removing inside the for-each would throw
                        // ConcurrentModificationException.
                        for (FallingNote note : noteSprites) {
                            if (note.state == "finished") {
                                releaseList.add(note);
                            }
                        }
                        for (FallingNote note : releaseList) {
                            noteSprites.remove(note);
                        }
                        if (noteSequence != null) {
                            if (stopped == false) {
                                // A start time of -1, set by togglePlay, marks a fresh start. The
                                // sequence is then anchored to the player's position so notes line
                                // up with the audio. Example: a player at 3000 ms gives a start
                                // time of now - 3000.
                                if (noteSequence.getStartTime() == -1) {
                                    noteSequence.markActive();
                                    noteSequence.setStartTime(nowTime);
                                    // align the sequence with the playback position
                                    if (player != null) {
                                        int n = player.getCurrentPosition();
                                        long newStart = System.currentTimeMillis();
                                        newStart = newStart - n;
                                        noteSequence.setStartTime(newStart);
                                    }
                                }
                                // handle all events that are due
                                while (noteSequence.isActive()
                                        && noteSequence.isDue()) {
                                    HashMap e = noteSequence.currentEvent();
                                    if (((Integer)e.get("action")).intValue() == 1) {
                                        // is a note start event
                                        boolean inChord = e.get("chord") != null;
                                        if (!inChord) {
                                            int note = ((Integer)e.get("note")).intValue();
                                            int[] fingering = AudioTrackPlayer.computeFingering(note);
                                            // map this fingering to an x position,
                                            // and y position
                                            int column = fingering[0];
                                            int track = fingering[1];
                                            // Example: fingering (2, 3) on 1280 x 720 at scale
                                            // 2.25 gives startX = 49.5 + 2 x 200.6 ≈ 450.7 and
                                            // endY = 720 - 2.5 x 90 = 495.
                                            float startX = leftMargin + column * (longSide - leftMargin - rightMargin) / 6f;
                                            float endY = shortSide - ((track - 0.5f) * rowHeight) - gridOffsetY;
                                            float duration = noteSequence.getFallTime();
                                            FallingNote sprite = new FallingNote(this,
                                                    note,
                                                    column,
                                                    track,
                                                    startX,
                                                    endY,
                                                    duration);
                                            noteSprites.add(sprite);
                                        }
                                        noteSequence.advance();
                                    }
                                    else {
                                        // note end event
                                        if (e.get("chord") == null) {
                                            // end only the first note
                                            endNextSprite();
                                        }
                                        // consume entry and continue
                                        noteSequence.advance();
                                    }
                                }
                                nextStepTime = nowTime;
                            }
                        }
                    }

                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    // clearBackground leaves the surface transparent; otherwise it is filled
                    // black.
                    if (clearBackground) {
                        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    }
                    else {
                        c.drawColor(Color.BLACK);
                    }
                    c.save();
                    // Drawing order is background, grid when it is underneath, bone, slide, grid
                    // when it is on top, sprites, and finally the black strip left of the bone.
                    if (!gridOnTop) {
                        drawGrid(c);
                    }
                    // This local shadows the field and gives the slide's left edge.
                    float cursorX = slideOffsetX + this.cursorX;
                    c.drawBitmap(boneBitmap, boneX, boneY, null);
                    c.drawBitmap(slideBitmap, cursorX, slideY, null);
                    if (gridOnTop) {
                        drawGrid(c);
                    }
                    drawNoteSprites(c);
                    // cover the area to the left of the boneX position
                    if (boneX > 0) {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.BLACK);
                        c.drawRect(0, 0, boneX, shortSide, paint);
                    }
                    c.restore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (c != null) {
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    /** Toggles playback. Pauses or resumes the music and the notes. */
    public final void togglePlay() {
        // A song is loaded when no player exists, for example after stopPlayback released it.
        if (player == null) {
            loadSong(song);
            if (player == null) {
                return;
            }
        }
        // Volume is applied on every toggle, so a changed background setting takes effect on the
        // next start or pause.
        if (backgroundEnabled) {
            player.setVolume(volume, volume);
        }
        else {
            player.setVolume(0, 0);
        }
        // stopped is true both before the first play and after a pause. Pausing keeps the player,
        // so the next toggle resumes from the same position.
        if (!stopped) {
            // playing: pause it
            if (player != null) {
                if (player != null) {
                    player.pause();
                    Message message = messageHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("STATE_PAUSED", "1");
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }
                stopped = true;
                // if melody is playing, stop it
                if (melodyEnabled) {
                    synth.recycleTrack();
                }
            }
            pauseSprites();
            stopped = true;
            releaseScreenOn();
        }
        else {
            HashMap<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("title", song.getTitle());
            com.flurry.android.FlurryAgent.logEvent("PLAY_SONG_START", eventParams);
            // stopped or paused: start playback
            if (player != null) {
                if (player != null) {
                    player.start();
                    Message message = messageHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("STATE_PLAYING", "1");
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }
                stopped = false;
                // A start time of -1 makes run() re-anchor the note sequence to the player's
                // position on its next frame.
                noteSequence.setStartTime(-1);
            }
            else {
                player.start();
                Message message = messageHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("STATE_PLAYING", "1");
                message.setData(bundle);
                messageHandler.sendMessage(message);
            }
            resumeSprites();
            stopped = false;
            holdScreenOn();
        }
    }

    /** Sets the running state of the thread. */
    public final void setRunning(boolean runningState) {
        running = runningState;
    }

    /** Handles a touch event, triggered when the finger (stylus) moves. */
    public final void onTouchMove(MotionEvent e) {
        // ignore if melody is playing
        if (stopped || melodyEnabled == false) {
            // figure out what note frequency is located at the touch point
            float ratio = calcPitchRatio(e.getX(), e.getY());
            // The pitch is set on the track that calcPitchRatio just selected, even while paused
            // or not touching.
            synth.setPitch(lastNoteIndex, ratio);
            setCursorX(e.getX());
            if (recording) {
                long time = System.currentTimeMillis() - startTime;
                HashMap h = new HashMap();
                h.put("time", time);
                h.put("action", 2);
                h.put("x", e.getX());
                h.put("y", e.getY());
                recordedEvents.add(h);
            }
        }
    }

    /** Handles a touch event, triggered when the finger (stylus) lifts. */
    public final void onTouchUp(MotionEvent e) {
        // ignore if melody is playing
        if (stopped || melodyEnabled == false) {
            // Only a touch that started a note stops it and records an up event.
            if (touching == true && paused == false) {
                synth.recycleTrack();
                touching = false;
                if (recording) {
                    long time = System.currentTimeMillis() - startTime;
                    HashMap h = new HashMap();
                    h.put("time", time);
                    h.put("action", 0);
                    h.put("x", e.getX());
                    h.put("y", e.getY());
                    recordedEvents.add(h);
                }
            }
        }
    }

    /** Waits until no frame is being drawn on the surface. */
    public final void syncDraw() {
        synchronized (surfaceHolder) {
        }
    }

    /** Stops playback. */
    public final void shutdown() {
        stopPlayback();
    }

    /** Toggles the melody. */
    public final void toggleMelody() {
        if (melodyEnabled) {
            melodyEnabled = false;
            // The synth track is stopped only while the song is playing.
            if (!stopped) {
                synth.recycleTrack();
            }
            sendState("STATE_MELODY_MUTE");
        }
        else {
            melodyEnabled = true;
            sendState("STATE_MELODY_PLAY");
        }
    }

    /** Toggles the background track. */
    public final void toggleBackground() {
        if (backgroundEnabled) {
            backgroundEnabled = false;
            if (player != null) {
                player.setVolume(0, 0);
            }
            sendState("STATE_BACKGROUND_MUTE");
        }
        else {
            backgroundEnabled = true;
            if (player != null) {
                player.setVolume(1, 1);
            }
            sendState("STATE_BACKGROUND_PLAY");
        }
    }

    /** Formats each recorded event as a table entry. */
    public final void dumpRecording() {
        HashMap h;
        // Builds one "{time,0,action,...}" string per event. Tilt entries end with the angle and
        // touch entries with x and y; for example, {1200,0,3,-15000}, is a tilt of -15 degrees.
        for (Object event : recordedEvents) {
            h = (HashMap)event;
            if (((Integer)h.get("action")).intValue() == 3) {
                // accelerometer entry
                String entry = "{"
                       + h.get("time") + ","
                       + "0,"
                       + h.get("action") + ","
                       + h.get("angle")
                       + "},";
            }
            else {
                // finger action
                String entry = "{"
                       + h.get("time") + ","
                       + "0,"
                       + h.get("action") + ","
                       + h.get("x") + ","
                       + h.get("y")
                       + "},";
            }
        }
    }
}
