/*
 * Exercises the iBone main screen, with the surface and the audio tracks replaced by test shadows.
 * It covers the first-run signs and touch play on the bone's rows, where the slide position sets
 * pitch and tilt sets volume. It also covers pausing falling notes, song sequencing, rejecting
 * songs whose sound is missing or empty, the info panel fade, the song list, and the play, mute,
 * robo and rewind controls. start() gives each test a fresh activity and stop() stops it
 * afterwards. Several tests read private PlaybackThread fields through ReflectionHelpers to get
 * row geometry and the media player.
 */
package com.dalvatra.ibone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DrawingSurfaceView.class, SynthAudioTrack.class})
public class MainScreenTest {
	private ActivityController<iBone> controller;
	private iBone bone;

	@Before
	public void start() {
		controller = Phone.start();
		bone = controller.get();
	}

	@After
	public void stop() {
		Phone.stop(controller);
	}

	@Test
	public void signsShowUntilTappedAndStayHiddenOnTheNextStart() {
		View welcome = bone.rootLayout.findViewWithTag("welcome");
		assertEquals(View.VISIBLE, welcome.getVisibility());
		// At first only the welcome sign is attached; the songbook and options signs appear only
		// after it is dismissed.
		assertNull(bone.rootLayout.findViewWithTag("songbook"));

		welcome.performClick();
		assertEquals(View.GONE, welcome.getVisibility());
		for (String hint : new String[] {"songbook", "options"}) {
			View sign = bone.rootLayout.findViewWithTag(hint);
			assertEquals(View.VISIBLE, sign.getVisibility());
			sign.performClick();
			assertEquals(View.GONE, sign.getVisibility());
		}

		Phone.stop(controller);
		// start() replaces controller, so @After stops this second activity. The dismissed signs
		// must be remembered across the restart, so none of the three tags is found.
		start();
		for (String tag : new String[] {"welcome", "songbook", "options"})
			assertNull(tag, bone.rootLayout.findViewWithTag(tag));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		bone.mainView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private SynthAudioTrack track(int row) {
		// The shadow of the head track in a row's queue, from which the tests read the rate and
		// volume set on it.
		return Shadow.extract((AudioTrack) bone.songPlayer.trackQueues[row].get(0));
	}

	@Test
	public void aTouchedRowSoundsItsNoteBendsWithTheSlideStopsOnLiftAndTiltSetsTheVolume() throws Exception {
		PlaybackThread thread = bone.playerController;
		float row = ReflectionHelpers.getField(thread, "rowHeight"), left = ReflectionHelpers.getField(thread, "leftMargin");
		float bottomY = (float) ReflectionHelpers.getField(thread, "shortSide") - row / 2;
		// The touch board runs from leftMargin to longSide minus rightMargin, so board is its
		// length; a move of board / 2 lands halfway along it.
		float board = (float) ReflectionHelpers.getField(thread, "longSide") - left
				- (float) ReflectionHelpers.getField(thread, "rightMargin");
		AudioTrack bottom = (AudioTrack) bone.songPlayer.trackQueues[1].get(0);

		// the bottom row at the slide's start plays its sample an octave down
		touch(MotionEvent.ACTION_DOWN, left, bottomY);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, bottom.getPlayState());
		// 22050 is 44100 Hz halved, one octave below the sample's own rate.
		assertEquals(22050, track(1).rate);

		// halfway along the board lowers it by three semitones more
		touch(MotionEvent.ACTION_MOVE, left + board / 2, bottomY);
		// At half the board the rate is 44100 · 2^(−15/12), the octave's 12 semitones plus 3 more,
		// which truncates to about 18541 Hz.
		assertEquals((int) (44100 * Math.pow(2, -15 / 12.0)), track(1).rate);

		// a flat phone sets the volume to 0.4, a tilted one to more
		SensorManager sensors = (SensorManager) bone.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A reading of 9.8 on z only, with gravity straight through the screen, is the flat phone.
		// Adding 2 on y tilts it.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, 9.8f}).build());
		assertEquals(0.4f, track(1).volume, 0.001f);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 2, 9.8f}).build());
		assertTrue(track(1).volume > 0.4f);

		// the third row plays the sample at its own pitch
		touch(MotionEvent.ACTION_UP, left, bottomY);
		// Lifting mutes the track at once, but its play state reaches STOPPED only later, so the
		// loop waits up to 200 × 10 ms.
		assertEquals(0f, ((SynthAudioTrack) Shadow.extract(bottom)).volume, 0f);
		for (int i = 0; i < 200 && bottom.getPlayState() != AudioTrack.PLAYSTATE_STOPPED; i++)
			Thread.sleep(10);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, bottom.getPlayState());
		// Two row heights above the bottom row's centre is the third row's centre. Queue 3 serves
		// that row, at the sample's own 44100 Hz.
		touch(MotionEvent.ACTION_DOWN, left, bottomY - 2 * row);
		assertEquals(44100, track(3).rate);
	}

	@Test
	public void aPauseHoldsTheFallingNotesAndAPlayAfterTheLastNoteStartsNoneAgain() throws Exception {
		FallingNote note = new FallingNote(bone.playerController, 60, 0, 2, 0, 0, 200);
		// The note is paused for 300 ms and then resumed; the paused time must not count, so
		// updating at the current wall-clock time still finds it in its drop state.
		note.pause();
		Thread.sleep(300);
		note.resume();
		note.update(System.currentTimeMillis());
		assertEquals("drop", note.state);

		// as the drawing thread does on play: everything up to now is due
		SongSequence notes = new SongSequence(bone, bone.currentSong);
		notes.markActive();
		// A start time of 0 puts every note in the past, so the loop advances through the whole
		// song. After it is marked active again, nothing is due, so a play after the last note
		// starts none.
		notes.setStartTime(0);
		while (notes.isActive() && notes.isDue())
			notes.advance();
		notes.markActive();
		assertFalse(notes.isDue());
	}

	@Test
	public void aSongWhoseSoundIsMissingOrEmptyNeitherLoadsNorPlays() {
		PlaybackThread thread = bone.playerController;
		// Both a sound file that does not exist and an empty file name must leave the player field
		// null after togglePlay.
		for (String sound : new String[] {"missing.ogg", ""}) {
			thread.loadSong(new Song("Greensleeves", "greensleeves", -12, sound, "Medium", 1.5f, "id"));
			thread.togglePlay();
			assertNull(ReflectionHelpers.getField(thread, "player"));
		}
	}

	/** Runs an animation to its end, as drawing frames would, and gives its last alpha. */
	private static float endAlpha(Animation animation) {
		Transformation transformation = new Transformation();
		// Sampling at time 0 starts the animation, and a second sample 10 s later, past the end of
		// any shorter animation, yields its final alpha.
		animation.getTransformation(0, transformation);
		animation.getTransformation(10000, transformation);
		return transformation.getAlpha();
	}

	@Test
	public void theSongsIconFadesTheInfoPanelInAndOut() {
		// The songs icon is the child that follows infoPanel in rootLayout, so it is found by
		// position.
		View songsIcon = bone.rootLayout.getChildAt(bone.rootLayout.indexOfChild(bone.infoPanel) + 1);
		songsIcon.performClick();
		assertTrue(bone.infoPanelVisible);
		assertEquals(1f, endAlpha(bone.infoPanel.getAnimation()), 0f);
		songsIcon.performClick();
		assertFalse(bone.infoPanelVisible);
		assertEquals(0f, endAlpha(bone.infoPanel.getAnimation()), 0f);
	}

	@Test
	public void theSongListChoosesASongAndHidesOnBack() {
		bone.songButton.performClick();
		// Opening the list attaches songListPlate to rootLayout. Closing it detaches the plate
		// once its fade has run, as the null parent after endAlpha shows.
		assertSame(bone.rootLayout, bone.songListPlate.getParent());
		ExpandableListView list = (ExpandableListView) bone.songListPlate.getChildAt(1);

		// flat positions: 0 and 2 are the group headers, 1 is "Download more...", songs from 3
		list.performItemClick(list, 4, 1);
		// Songs start at flat position 3, so flat position 4 is the second song, index 1 of
		// songList.
		Song chosen = (Song) bone.songList.get(1);
		assertSame(chosen, bone.currentSong);
		assertEquals(chosen.getTitle(), bone.songButton.getText().toString());
		assertSame(chosen, bone.playerController.song);
		assertFalse(bone.songListShown);
		endAlpha(bone.songListPlate.getAnimation());
		assertNull(bone.songListPlate.getParent());

		bone.songButton.performClick();
		// onKeyDown returns true for Back while the list is open, which consumes the key and hides
		// the list.
		assertTrue(bone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(bone.songListShown);
		endAlpha(bone.songListPlate.getAnimation());
		bone.songButton.performClick();
		// The back view inside the plate's first child is a third way to close the list.
		bone.songListPlate.getChildAt(0).findViewById(R.id.back).performClick();
		assertFalse(bone.songListShown);

		// Flat position 1 is the download item, which starts the song packs activity for a result.
		list.performItemClick(list, 1, 0);
		assertEquals(SongbookSongPacksActivity.class.getName(),
				shadowOf(bone).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	private int icon(ImageButton button) {
		// Tells which drawable a button shows by the resource id it was created from.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theControlsPlayPauseRewindMuteAndRoboTheSong() throws Exception {
		MainView view = bone.mainView;
		PlaybackThread thread = bone.playerController;
		// the robo button plays the melody through the synth as the notes land
		view.rightButton.performClick();
		Phone.idle();
		assertTrue(thread.melodyEnabled);
		assertEquals(R.drawable.button_robo_on, icon(view.rightButton));

		view.leftButton.performClick();
		Phone.idle();
		// The player exists only once play has been pressed, so it is read here and not earlier.
		MediaPlayer player = ReflectionHelpers.getField(thread, "player");
		ShadowMediaPlayer shadowPlayer = shadowOf(player);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowPlayer.getState());
		assertEquals(R.drawable.button_pause_lg, icon(view.leftButton));

		// the built-in song's first note falls and lands on the synth's third source
		java.util.List sprites = ReflectionHelpers.getField(thread, "noteSprites");
		AudioTrack melody = (AudioTrack) bone.songPlayer.trackQueues[2].get(0);
		// Waits up to 600 × 10 ms = 6 s of real time for the first note to land and start the head
		// track of queue 2.
		for (int i = 0; i < 600 && melody.getPlayState() != AudioTrack.PLAYSTATE_PLAYING; i++)
			Thread.sleep(10);
		assertFalse(sprites.isEmpty());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, melody.getPlayState());

		view.leftButton.performClick();
		Phone.idle();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowPlayer.getState());
		assertEquals(R.drawable.button_play_lg, icon(view.leftButton));

		view.middleButton.performClick();
		Phone.idle();
		// Mute sets the media player's volume to 0 and shows the sound-off icon; a second click
		// restores volume 1.
		assertEquals(0f, shadowPlayer.getLeftVolume(), 0f);
		assertEquals(R.drawable.button_bkg_sound_off_notes, icon(view.middleButton));
		view.middleButton.performClick();
		Phone.idle();
		assertEquals(1f, shadowPlayer.getLeftVolume(), 0f);
		assertEquals(R.drawable.button_bkg_sound_on_notes, icon(view.middleButton));

		// rewind stops the song
		bone.infoPanel.getChildAt(2).performClick();
		Phone.idle();
		// Rewind ends and drops the player and empties the sprite list, which the test still holds
		// by reference.
		assertEquals(ShadowMediaPlayer.State.END, shadowPlayer.getState());
		assertNull(ReflectionHelpers.getField(thread, "player"));
		assertTrue(sprites.isEmpty());
	}
}
