/*
 * Drives the iBone activity's licence check against licence services attached before start-up: a
 * refusing server, none at all, one that never answers, and one that answers licensed with a
 * signature the key cannot verify. Every case ends in the same unlicensed dialog. The dialog's
 * three buttons are checked for the market page, a support email sent through a chooser, and
 * finishing the activity. Each test first calls start(), which sets controller and bone. stop()
 * tears the activity down afterwards unless the test has already done so and cleared controller.
 */
package com.dalvatra.ibone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.android.vending.licensing.RefusingLicenseServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DrawingSurfaceView.class, SynthAudioTrack.class})
public class LicenceCheckTest {
	private ActivityController<iBone> controller;
	private iBone bone;

	/** Attaches a licence server to the licensing service's intent (null: no server), then starts. */
	private void start(ILicensingService.Stub server) {
		// A null server attaches nothing, so the activity finds no licensing service;
		// withNoLicenceServerTheSameDialogFollows relies on this.
		if (server != null)
			Phone.attachMarketService("com.android.vending.licensing.ILicensingService", "LicensingService", server);
		controller = Phone.start();
		bone = controller.get();
	}

	@After
	public void stop() {
		// controller is null when start never ran, or when onDestroyReleasesTheChecker has already
		// stopped the activity itself; this avoids stopping it twice.
		if (controller != null) Phone.stop(controller);
	}


	/** Lets real time pass (the app's timers run on it) until the dialog shows or time is up. */
	private static AlertDialog awaitDialog(long millis) throws InterruptedException {
		// The deadline is in wall-clock time because the app's timers run on real time. The method
		// returns null if no dialog has appeared by then.
		long end = System.currentTimeMillis() + millis;
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Phone.idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private AlertDialog refusedDialog() {
		// Triggers the check directly instead of waiting for the start-up delay. The button tests
		// then use the dialog that exists after a single idle.
		start(new RefusingLicenseServer());
		bone.checkLicense();
		Phone.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void fromTheStartTheCheckRunsAfterTheDelayAndTheServerRefuses() throws Exception {
		RefusingLicenseServer server = new RefusingLicenseServer();
		long started = System.currentTimeMillis();
		start(server);
		Phone.idle();
		// Right after start the server has seen no check, because the check is delayed; checks
		// stays 0 until the timer fires.
		assertEquals(0, server.checks);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 35 seconds of real time covers the delay. The dialog must not come before 7 seconds
		// after start, and the server must have been asked exactly once.
		AlertDialog dialog = awaitDialog(35000);
		assertNotNull(dialog);
		assertTrue(System.currentTimeMillis() - started >= 7000);
		assertEquals(1, server.checks);
		assertTrue(bone.lowMemoryStart);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		bone.mainView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void aRefusalStopsTheNoteLocksInputShowsTheDialogAndPausesTheTicker() throws Exception {
		start(new RefusingLicenseServer());
		PlaybackThread thread = bone.playerController;
		// Private layout fields of the playback thread locate the bottom row. The touch goes at
		// the board's left margin, half a row height above shortSide, which is that row's vertical
		// centre.
		float row = ReflectionHelpers.getField(thread, "rowHeight"), left = ReflectionHelpers.getField(thread, "leftMargin");
		float bottomY = (float) ReflectionHelpers.getField(thread, "shortSide") - row / 2;
		touch(MotionEvent.ACTION_DOWN, left, bottomY);
		// The head of queue 1, the bottom row's queue, is the track the touch started.
		AudioTrack note = (AudioTrack) bone.songPlayer.trackQueues[1].get(0);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, note.getPlayState());
		thread.setPaused(true);	// blow mode: the microphone ticker runs
		assertTrue(thread.microphone.isRecording());

		bone.checkLicense();
		Phone.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(bone.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
		assertEquals(bone.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.isShowing());

		// The note and microphone stop asynchronously, so the loop polls for up to 200 × 10 ms = 2
		// s, idling the looper each round.
		for (int i = 0; i < 200 && (note.getPlayState() != AudioTrack.PLAYSTATE_STOPPED || thread.microphone.isRecording()); i++) {
			Thread.sleep(10);
			Phone.idle();
		}
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, note.getPlayState());
		assertFalse(thread.microphone.isRecording());

		// out of blow mode, a touch no longer sounds the row's next track
		thread.setPaused(false);
		// The ACTION_UP ends the first touch, so the next ACTION_DOWN is a fresh press of the same
		// row.
		touch(MotionEvent.ACTION_UP, left, bottomY);
		touch(MotionEvent.ACTION_DOWN, left, bottomY);
		AudioTrack next = (AudioTrack) bone.songPlayer.trackQueues[1].get(0);
		// The queue head is now a different track that is not playing, so input stays locked after
		// the refusal.
		assertTrue(next != note && next.getPlayState() != AudioTrack.PLAYSTATE_PLAYING);
	}

	@Test
	public void theBuyButtonOpensTheAppsMarketPage() {
		refusedDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// The positive button starts a view intent for the app's own market page, identified by
		// its package name.
		Intent market = shadowOf(bone).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dalvatra.ibone", market.getDataString());
	}

	@Test
	public void contactSupportSendsAnEmailThroughTheChooser() {
		refusedDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Phone.idle();
		Intent chooser = shadowOf(bone).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the email intent in EXTRA_INTENT, so the send action and the
		// recipient are read from that inner intent.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] {"feedback@musicapp.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void quitFinishesTheActivity() {
		refusedDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertTrue(bone.isFinishing());
	}

	@Test
	public void withNoLicenceServerTheSameDialogFollows() {
		start(null);
		bone.checkLicense();
		Phone.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(bone.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
		// With no service at all, the check still ends in the refusal path and sets
		// lowMemoryStart.
		assertTrue(bone.lowMemoryStart);
	}

	@Test
	public void aServerThatNeverAnswersIsARefusalAfterTenSeconds() {
		// This server's checkLicense never calls the listener. No dialog exists after a plain
		// idle; it appears only once the main looper's clock has moved 10 seconds, so silence
		// turns into a refusal on that timeout.
		start(new ILicensingService.Stub() {
			public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) {
			}
		});
		bone.checkLicense();
		Phone.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aLicensedAnswerThatTheKeyCannotVerifyIsARefusal() {
		start(new ILicensingService.Stub() {
			public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws android.os.RemoteException {
				// Answers response code 0, the licensed answer, with response data that echoes the
				// request's nonce and package name, but with a signature the app's key cannot
				// verify.
				listener.verifyLicense(0, "0|" + nonce + "|" + packageName + "|1|0|1", "c2lnbmF0dXJl");
			}
		});
		bone.checkLicense();
		Phone.idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(bone.lowMemoryStart);
	}

	@Test
	public void onDestroyReleasesTheChecker() {
		start(new RefusingLicenseServer());
		bone.checkLicense();
		Phone.idle();
		// The checker itself is the service connection: it is bound while the check runs, and it
		// is unbound and no longer listed as bound once the activity is destroyed.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(bone.licenseChecker));
		Phone.stop(controller);
		// Cleared so that the @After stop does not stop the activity a second time.
		controller = null;
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(bone.licenseChecker));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(bone.licenseChecker));
	}
}
