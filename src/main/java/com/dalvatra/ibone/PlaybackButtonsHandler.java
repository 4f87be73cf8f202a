/*
 * Handler that swaps MainView's button images according to which state key is present in a
 * message's bundle. Playback keys set the left button, with pause art while playing and play art
 * when paused or stopped. Melody keys set the right button, and background-sound keys set the
 * middle one.
 */
package com.dalvatra.ibone;

import android.os.Handler;
import android.os.Message;

final class PlaybackButtonsHandler extends Handler {
    
    private MainView view;

    PlaybackButtonsHandler(MainView v) {
    	// The no-argument super() binds this handler to the creating thread's Looper, so image
    	// changes run on that thread.
    	super();
    	this.view = v;
    }
    
    @Override
    public final void handleMessage(Message msg) {
    	String playing = msg.getData().getString("STATE_PLAYING");
    	String paused = msg.getData().getString("STATE_PAUSED");
    	String stopped = msg.getData().getString("STATE_STOPPED");
    	String melodyOn = msg.getData().getString("STATE_MELODY_PLAY");
    	String melodyMute = msg.getData().getString("STATE_MELODY_MUTE");
    	String bgOn = msg.getData().getString("STATE_BACKGROUND_PLAY");
    	String bgMute = msg.getData().getString("STATE_BACKGROUND_MUTE");
    	// Keys are tested in this order and only the first non-null one acts, so each message
    	// changes at most one button. A bundle with none of these keys changes nothing.
    	if (playing != null)
    		view.leftButton.setImageResource(R.drawable.button_pause_lg);
    	else if (paused != null)
    		view.leftButton.setImageResource(R.drawable.button_play_lg);
    	else if (stopped != null)
    		view.leftButton.setImageResource(R.drawable.button_play_lg);
    	else if (melodyOn != null)
    		view.rightButton.setImageResource(R.drawable.button_robo_on);
    	else if (melodyMute != null)
    		view.rightButton.setImageResource(R.drawable.button_robo_off);
    	else if (bgOn != null)
    		view.middleButton.setImageResource(R.drawable.button_bkg_sound_on_notes);
    	else if (bgMute != null)
    		view.middleButton.setImageResource(R.drawable.button_bkg_sound_off_notes);
    }
}
