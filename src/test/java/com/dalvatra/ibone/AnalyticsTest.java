/*
 * Walks one run through the main screen, the songbook, the options screen and its display settings
 * under Robolectric, then checks FlurryAgent.log against an exact ordered list of session starts,
 * ends and the song-start event. The Config shadows swap in DrawingSurfaceView and SynthAudioTrack
 * for the run. Where each end entry falls in the list depends on when each controller is paused,
 * stopped, left or destroyed, so reordering those calls changes the expected list.
 */
package com.dalvatra.ibone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.flurry.android.FlurryAgent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The analytics stand-in hears each screen's session and the song-start event. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DrawingSurfaceView.class, SynthAudioTrack.class})
public class AnalyticsTest {

	@Test
	public void eachScreenLogsItsSessionAndPlayLogsTheSongStart() throws Exception {
		// The log is static, so entries from earlier tests are cleared before this run records.
		FlurryAgent.log.clear();
		ActivityController<iBone> main = Phone.start();
		iBone bone = main.get();
		// Clicking play logs the PLAY_SONG_START event whose title is asserted below.
		Phone.find(bone.rootLayout, PlayButtonListener.class).performClick();

		// "Download more..." opens the songbook over the main screen; it loads (no server here) and closes
		bone.songButton.performClick();
		// Child 1 of songListPlate is taken as the list, and clicking item 1 starts the songbook
		// for a result.
		ExpandableListView list = (ExpandableListView) bone.songListPlate.getChildAt(1);
		list.performItemClick(list, 1, 0);
		ActivityController<SongbookSongPacksActivity> songbook = Robolectric.buildActivity(
				SongbookSongPacksActivity.class, shadowOf(bone).getNextStartedActivityForResult().intent).setup();
		// Polls for up to 5 seconds, sleeping 10 ms and idling the main looper each time, until
		// the songbook reports its packs loaded.
		for (long end = System.currentTimeMillis() + 5000; !songbook.get().songPacksLoaded && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		songbook.pause().stop().destroy();

		// options covers the main screen, then its "Notes Display..." row opens the display settings
		Phone.find(bone.rootLayout, OptionsButtonListener.class).performClick();
		Intent options = shadowOf(bone).getNextStartedActivity();
		// Leaving the main screen before FlipActivity is built puts "end iBone" ahead of "start
		// FlipActivity" in the expected list.
		Phone.leave(main);
		ActivityController<FlipActivity> flip = Robolectric.buildActivity(FlipActivity.class, options).setup();
		Phone.find(flip.get().getWindow().getDecorView(), SettingsClickListener.class).performClick();
		Intent display = shadowOf(flip.get()).getNextStartedActivity();
		flip.pause().stop();
		Robolectric.buildActivity(DisplaySettingsActivity.class, display).setup().pause().stop().destroy();
		flip.destroy();
		main.destroy();

		// The key keeps its leading space because each start entry carries it that way.
		String key = " YOUR_FLURRY_API_KEY";
		assertEquals(List.of("start iBone" + key,
				"event PLAY_SONG_START {title=2001: Also Sprach Zarathustra}",
				"start SongbookSongPacksActivity" + key, "end SongbookSongPacksActivity",
				"end iBone",
				"start FlipActivity" + key, "end FlipActivity",
				"start DisplaySettingsActivity" + key, "end DisplaySettingsActivity"), FlurryAgent.log);
	}
}
