/*
 * Plays video full-screen in landscape. onCreate fixes the orientation and makes a VideoPlayerView
 * the whole content, while onStart and onStop open and close an analytics session around the
 * visible period.
 */
package com.dalvatra.ibone;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

public class VideoActivity extends Activity {
	private Context context;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// Reverse landscape exists only from platform level 9, so older devices fall back to plain
		// landscape.
		if (android.os.Build.VERSION.SDK_INT >= 9){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}  else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
	    setContentView(new VideoPlayerView(this, this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
