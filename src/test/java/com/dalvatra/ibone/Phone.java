package com.dalvatra.ibone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays the phone's part for the app under Robolectric: an accelerometer, media info for every
 * MediaPlayer source, and the main view's surface (created and destroyed as the system would).
 */
final class Phone {
	static final int SONG_MILLIS = 4000;

	static void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 0));
	}

	/** Sets the phone up, starts the launcher activity and creates the main view's surface. */
	static ActivityController<iBone> start() {
		setUp();
		ActivityController<iBone> controller = Robolectric.buildActivity(iBone.class).setup();
		createSurface(controller.get());
		return controller;
	}

	static void createSurface(iBone bone) {
		DisplayMetrics metrics = bone.getResources().getDisplayMetrics();
		DrawingSurfaceView.screen = Bitmap.createBitmap(Math.max(metrics.widthPixels, metrics.heightPixels),
				Math.min(metrics.widthPixels, metrics.heightPixels), Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = bone.mainView.getHolder();
		bone.mainView.surfaceCreated(holder);
	}

	/** Destroys the main view's surface (joining its drawing thread) and the activity. */
	static void stop(ActivityController<iBone> controller) {
		iBone bone = controller.get();
		bone.mainView.surfaceDestroyed(bone.mainView.getHolder());
		controller.pause().stop().destroy();
	}
}
