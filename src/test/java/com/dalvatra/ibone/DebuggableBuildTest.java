/*
 * Checks that an iBone activity started with the application marked debuggable shows the
 * unlicensed dialog by itself after a timer, with no licence server attached. The test lets real
 * time pass while draining the main looper, then checks the dialog's title and body and the
 * lowMemoryEnd flag.
 */
package com.dalvatra.ibone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DrawingSurfaceView.class)
public class DebuggableBuildTest {

	@Test
	public void debuggableBuildShowsTheUnlicensedDialogAfterItsDelay() throws Exception {
		// The flag is set before the activity starts, so anything that reads it while starting up
		// already sees it.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ActivityController<iBone> main = Phone.start();
		iBone bone = main.get();
		// the random delay timer fires after 3 to 6 seconds
		for (int i = 0; i < 160 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			// 160 rounds of 50 ms allow 8 seconds, more than the 6-second upper bound. Each round
			// idles the main looper so that the timer's posted callback can run and show the
			// dialog.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(bone.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle());
		assertEquals(bone.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage());
		assertTrue(bone.lowMemoryEnd);
		// Another 150 ms of real time and an idle let work posted after the dialog run before the
		// activity is stopped.
		Thread.sleep(150);
		shadowOf(Looper.getMainLooper()).idle();
		Phone.stop(main);
	}
}
