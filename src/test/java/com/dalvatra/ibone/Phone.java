package com.dalvatra.ibone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.net.BindException;

import standin.WebServer;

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

	/** Attaches a service of the market (a licence server, the billing service) to its bind action. */
	static void attachMarketService(String action, String name, IBinder service) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action).setPackage("com.android.vending"), new ComponentName("com.android.vending", name), service);
	}

	/** Starts the web-server stand-in on a folder, over http and https. */
	static WebServer serve(File root) throws Exception {
		System.setProperty("standin.keystore", new File(System.getProperty("tls.dir"), "server.p12").getPath());
		WebServer server = new WebServer(root);
		// ports 80 and 443 may still be held by another run on this machine
		for (int i = 0; ; i++) {
			try {
				server.start();
				return server;
			} catch (BindException e) {
				if (i == 120)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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

	/** Another activity covers the app: it pauses, its surface goes and it stops. */
	static void leave(ActivityController<iBone> controller) {
		controller.pause();
		controller.get().mainView.surfaceDestroyed(controller.get().mainView.getHolder());
		controller.stop();
	}

	/** The activity started by the app finished: the app restarts, gets its result, resumes and its surface returns. */
	static void comeBack(ActivityController<iBone> controller, Intent started, Activity finished) {
		controller.restart();
		shadowOf(controller.get()).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		controller.resume();
		createSurface(controller.get());
	}

	/** The first view under root that is of the given type or has a click listener of it. */
	static View find(View root, Class<?> type) {
		if (type.isInstance(root) || type.isInstance(shadowOf(root).getOnClickListener()))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Destroys the main view's surface (joining its drawing thread) and the activity. */
	static void stop(ActivityController<iBone> controller) {
		iBone bone = controller.get();
		bone.mainView.surfaceDestroyed(bone.mainView.getHolder());
		controller.pause().stop().destroy();
	}
}
