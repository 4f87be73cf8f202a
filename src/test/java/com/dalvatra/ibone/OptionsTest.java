/*
 * Tests the options screen reached from the main activity's options button, using a MediaRecorder
 * shadow whose amplitude and busy flag the tests set. openOptions starts the app if needed, clicks
 * the button, calls Phone.leave on it, and builds a FlipActivity from the captured intent. back
 * clicks the flip screen's Back listener and passes the result to the app through Phone.comeBack.
 * In these tests each openOptions is followed by back or comeBack. Device features are set on the
 * package manager before the options screen is opened.
 */
package com.dalvatra.ibone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** The options screen, its notes display settings, blow mode and reality mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DrawingSurfaceView.class, OptionsTest.Voice.class})
public class OptionsTest {

	/** A voice at the microphone: the peak amplitude MediaRecorder reports. */
	@Implements(MediaRecorder.class)
	public static class Voice extends ShadowMediaRecorder {
		/**
		 * The app reads this through getMaxAmplitude. It is volatile so that writes from the test
		 * thread are seen by whichever thread polls the recorder.
		 */
		static volatile int amplitude;

		@Implementation
		protected int getMaxAmplitude() {
			return amplitude;
		}

		static volatile boolean busy;	// another app holds the microphone

		@Implementation
		protected void start() {
			// When busy, start throws before the shadow's own start runs, so recording never
			// begins.
			if (busy)
				throw new IllegalStateException("microphone in use");
			super.start();
		}
	}

	private ActivityController<iBone> main;
	private Intent options;

	@After
	public void stopApp() {
		// main stays null in tests that never start the app, such as the camera picture test, so
		// nothing is stopped.
		if (main != null)
			Phone.stop(main);
	}

	private static void device(boolean microphone, boolean camera) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// These two features decide whether blow mode and reality mode can be turned on;
		// withoutMicrophoneOrCameraTheRowsSaySorry turns both off.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_MICROPHONE, microphone);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
	}

	/** Starts the app and taps its options button; the options screen covers it. */
	private FlipActivity openOptions() {
		// A second call reuses the running app, as the blow-mode test does when it reopens
		// options.
		if (main == null)
			main = Phone.start();
		Phone.find(main.get().rootLayout, OptionsButtonListener.class).performClick();
		// The started intent is kept in options, so that comeBack can deliver the result for it.
		options = shadowOf(main.get()).getNextStartedActivity();
		Phone.leave(main);
		return Robolectric.buildActivity(FlipActivity.class, options).setup().get();
	}

	/** Taps the options screen's Back button and brings the app back with the result. */
	private void back(FlipActivity flip) {
		Phone.find(flip.getWindow().getDecorView(), FlipBackClickListener.class).performClick();
		assertTrue(flip.isFinishing());
		Phone.comeBack(main, options, flip);
	}

	private static Intent tap(Activity activity, Class<?> listener) {
		Phone.find(activity.getWindow().getDecorView(), listener).performClick();
		// Returns the activity the click started, or null if it started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void optionsToggleFlagsMailLinkAndReturnBlowModeThatPlaysByMicrophone() throws Exception {
		device(true, true);
		FlipActivity flip = openOptions();
		assertFalse(flip.blowCheckBox.isChecked());
		assertFalse(flip.realityCheckBox.isChecked());
		tap(flip, BlowModeClickListener.class);
		tap(flip, RealityModeClickListener.class);
		assertTrue(flip.blowFlag && flip.realityFlag);
		tap(flip, RealityModeClickListener.class);
		// A second tap on reality mode turns its flag back off.
		assertFalse(flip.realityFlag);

		Intent mail = tap(flip, RegistrationClickListener.class);
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("register@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		mail = tap(flip, FeedbackClickListener.class).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@musicapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Intent web = tap(flip, VisitWebClickListener.class);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.musicapp.example", web.getDataString());

		back(flip);
		iBone bone = main.get();
		// Returning with blow mode on leaves playback paused with the microphone recording.
		assertTrue(bone.playerController.paused);
		assertTrue(bone.playerController.microphone.isRecording());

		// touch the fifth row from the bottom: in blow mode only the voice sounds it
		float shortSide = Math.min(DrawingSurfaceView.screen.getWidth(), DrawingSurfaceView.screen.getHeight());
		// With 8 rows across the short side, the fifth row from the bottom spans 4 to 5 rows up,
		// so its centre is at y = shortSide − 4.5 · shortSide / 8, taken at half the screen width.
		bone.mainView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				DrawingSurfaceView.screen.getWidth() / 2f, shortSide - 4.5f * shortSide / 8f, 0));
		AudioTrack note = (AudioTrack) bone.songPlayer.trackQueues[5].get(0);
		// idleFor moves the main looper's clock. Before the amplitude is raised, 100 ms pass
		// without the note playing; a full-scale 32767 then sounds it within 30 ms. It keeps
		// playing as the same queued track while the voice lasts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotEquals(AudioTrack.PLAYSTATE_PLAYING, note.getPlayState());
		Voice.amplitude = 32767;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, note.getPlayState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, note.getPlayState());
		assertSame(note, bone.songPlayer.trackQueues[5].get(0));
		Voice.amplitude = 300;
		// Dropping to 300 ends the touch: touching turns false, and the note reaches STOPPED
		// within 100 × 20 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		assertFalse(bone.playerController.touching);
		for (int i = 0; i < 100 && note.getPlayState() == AudioTrack.PLAYSTATE_PLAYING; i++)
			Thread.sleep(20);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, note.getPlayState());

		flip = openOptions();
		// Reopening options shows the blow box still checked, so the setting survives the round
		// trip.
		assertTrue(flip.blowCheckBox.isChecked());
		back(flip);
	}

	@Test
	public void blowModeWithTheMicrophoneInUseStaysQuiet() {
		main = Phone.start();
		PlaybackThread thread = main.get().playerController;
		// busy is static and is reset in finally, so a throwing setPaused cannot leave the
		// microphone blocked for later tests.
		Voice.busy = true;
		try {
			thread.setPaused(true);
		} finally {
			Voice.busy = false;
		}
		assertFalse(thread.microphone.isRecording());
	}

	@Test
	public void withoutMicrophoneOrCameraTheRowsSaySorry() {
		device(false, false);
		FlipActivity flip = openOptions();
		tap(flip, BlowModeClickListener.class);
		assertEquals("Sorry. You need a microphone to use Blow Mode!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tap(flip, RealityModeClickListener.class);
		assertEquals("Sorry. You need a camera to use Reality Mode!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Neither flag is set when its hardware is missing.
		assertFalse(flip.blowFlag || flip.realityFlag);
		back(flip);
	}

	@Test
	public void notesDisplaySettingsAreSavedAndDrawnOnTheMainScreen() throws Exception {
		FlipActivity flip = openOptions();
		Intent display = tap(flip, SettingsClickListener.class);
		ActivityController<DisplaySettingsActivity> settings =
				Robolectric.buildActivity(DisplaySettingsActivity.class, display).setup();
		View root = settings.get().getWindow().getDecorView();
		((SeekBar) Phone.find(root, SeekBar.class)).setProgress(80);
		Phone.find(root, DisplayClickListener.class).performClick();
		Phone.find(root, DisplayDoneListener.class).performClick();
		assertTrue(settings.get().isFinishing());
		settings.pause().stop().destroy();
		SharedPreferences prefs = flip.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		assertEquals(0.8f, prefs.getFloat("gridAlpha", 0), 0);
		assertTrue(prefs.getBoolean("gridOnTop", false));

		back(flip);
		// Waits for two more frames, up to 200 × 10 ms, so that drawn holds a frame painted after
		// the settings came back.
		int frames = DrawingSurfaceView.frames;
		for (int i = 0; i < 200 && DrawingSurfaceView.frames < frames + 2; i++)
			Thread.sleep(10);
		// 204 is 0.8 × 255, the saved gridAlpha as a paint alpha on the grid's first line.
		assertEquals(204, shadowOf(DrawingSurfaceView.drawn).getDrawnLine(0).paint.getAlpha());
		assertTrue(ReflectionHelpers.<Boolean>getField(main.get().playerController, "gridOnTop"));
	}

	@Test
	public void realityModePutsTheCameraUnderTheBoneAndReleasesItOnPause() {
		device(true, true);
		FlipActivity flip = openOptions();
		tap(flip, RealityModeClickListener.class);
		back(flip);
		iBone bone = main.get();
		View preview = Phone.find(bone.rootLayout, CameraPreview.class);
		// The camera preview sits below mainView in rootLayout's child order, and the bone's
		// background is cleared so the picture shows through.
		assertTrue(bone.rootLayout.indexOfChild(preview) < bone.rootLayout.indexOfChild(bone.mainView));
		assertTrue(bone.playerController.clearBackground);
		Camera camera = ReflectionHelpers.getField(bone, "camera");
		assertFalse(shadowOf(camera).isReleased());
		// Pausing releases the camera; the test resumes so that @After stops a resumed activity.
		main.pause();
		assertTrue(shadowOf(camera).isReleased());
		main.resume();
	}

	@Test
	public void optionsClosedWithoutAResultLeaveTheBoneOpaque() {
		FlipActivity flip = openOptions();
		flip.finish();
		Phone.comeBack(main, options, flip);
		assertFalse(main.get().playerController.clearBackground);
	}

	/** The camera's 320x240 and 640x480 pictures on screens of three shapes: the picture covers the screen. */
	@Test
	public void theCameraPictureCoversTheScreenFromTheClosestPreviewSize() {
		Camera camera = Camera.open();
		View picture = preview(camera, 400, 320);
		// On a 400x320 screen the 320-wide size is chosen, and the picture view is sized to cover
		// the whole screen.
		assertEquals(320, camera.getParameters().getPreviewSize().width);
		assertTrue(picture.getWidth() >= 400 && picture.getHeight() >= 320);
		preview(camera, 854, 500); // a screen larger than both: the nearer, larger one
		assertEquals(640, camera.getParameters().getPreviewSize().width);
		// Adding 1280x960 checks that a larger size is not preferred when 640x480 is nearer.
		shadowOf(camera.getParameters()).addSupportedPreviewSize(1280, 960);
		preview(camera, 600, 400); // a screen smaller than 640x480 and 1280x960: the nearer one
		assertEquals(640, camera.getParameters().getPreviewSize().width);
	}

	/** A reality-mode preview laid out on a screen of that size, its surface changed as the system does. */
	private static View preview(Camera camera, int width, int height) {
		// The preview is measured and laid out at exactly the screen size, and then surfaceChanged
		// is called directly. The chosen preview size and the picture's layout are checked only
		// after this call, and the first child is the SurfaceView that shows the picture.
		CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication(), false);
		preview.setCamera(camera);
		preview.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		preview.layout(0, 0, width, height);
		SurfaceView picture = (SurfaceView) preview.getChildAt(0);
		preview.surfaceChanged(picture.getHolder(), 0, width, height);
		return picture;
	}
}
