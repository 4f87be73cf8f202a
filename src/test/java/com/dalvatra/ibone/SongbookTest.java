/*
 * Exercises the songbook screen under Robolectric against a local web server that serves either
 * stubs/sample or a copy built in a temporary folder. Each test opens the songbook the way the
 * main activity does and then checks one of these: the listed packs, a connection failure, a
 * download failure, importing a song into the main list and the playlist file, playing that song,
 * or cancelling a download. The shared fields hold the server, the launcher's controller and
 * activity, the intent it started, and the songbook built from that intent. The helpers read rows
 * by walking the views the adapter builds, and await keeps the main looper turning until a
 * condition holds.
 */
package com.dalvatra.ibone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DrawingSurfaceView.class, SynthAudioTrack.class})
public class SongbookTest {
	// Title of the free Starter Pack's only song, which is looked up in the main song list after
	// import.
	private static final String SONG = "Frere Jacques";
	// The archive served for the free pack; repack and the truncating test use it as their source
	// bytes.
	private static final File SAMPLE_SONG = new File("stubs/sample/beta.songpacks.example/songs/download/101");
	// Gives serveOwnSong a fresh root for each test, so those tests can rewrite the served song
	// without touching stubs/sample.
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private WebServer server;
	private ActivityController<iBone> controller;
	private iBone bone;
	// The intent the main activity started for a result; it is passed back with the songbook's
	// result so the main activity takes that result as the answer to its own request.
	private Intent request;
	private SongbookSongPacksActivity songbook;

	private void serve(File root) throws Exception {
		server = Phone.serve(root);
	}

	// Either field can still be null here: the server-down test never serves, and the main-thread
	// test never builds the main activity. So each one is stopped only if it was set.
	@After
	public void stop() {
		if (server != null)
			server.stop();
		if (controller != null)
			Phone.stop(controller);
	}

	// Checks up to 1000 times, idling the main looper and sleeping 10 ms between checks so that
	// work posted from background threads can run; after about 10 s the last assertion fails.
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts the app, taps "Download more..." and opens the songbook with what the system would deliver. */
	private void openSongbook() throws Exception {
		controller = Phone.start();
		bone = controller.get();
		bone.songButton.performClick();
		ExpandableListView list = (ExpandableListView) bone.songListPlate.getChildAt(1);
		list.performItemClick(list, 1, 0);
		// Robolectric records the startActivityForResult intent instead of starting the activity,
		// so the songbook is built by hand below.
		request = shadowOf(bone).getNextStartedActivityForResult().intent;
		// Writing the intent to a Parcel and reading it back gives the songbook a copy, as the
		// system would deliver it, so anything the launcher puts in the intent must survive
		// parceling.
		Parcel parcel = Parcel.obtain();
		request.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		songbook = Robolectric.buildActivity(SongbookSongPacksActivity.class, Intent.CREATOR.createFromParcel(parcel))
				.setup().get();
		parcel.recycle();
		// The pack list arrives asynchronously; the tests below read the adapter only after
		// songPacksLoaded is set.
		await(() -> songbook.songPacksLoaded);
	}

	// Depth first, in child order, so the texts come out in the row's layout order.
	private void texts(View view, List<String> out) {
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	// Builds a row for child position of group 0 with no view to reuse and returns its texts; for
	// example, pack(0) gives the title, the song, " with Piano", " - Easy" and "FREE".
	private List<String> pack(int position) {
		List<String> out = new ArrayList<String>();
		texts(songbook.adapter.getChildView(0, position, false, null, songbook.songPackList), out);
		return out;
	}

	// Follows the last child at each level until it reaches a Button, so it depends on the buy
	// button being the last view of the row at every depth; a leaf that is not a Button fails the
	// ViewGroup cast.
	private Button buyButton(int position) {
		View view = songbook.adapter.getChildView(0, position, false, null, songbook.songPackList);
		while (!(view instanceof Button))
			view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
		return (Button) view;
	}

	// The list is raw, so each element is cast to Song.
	private List<String> titles(List songs) {
		List<String> out = new ArrayList<String>();
		for (Object song : songs)
			out.add(((Song) song).getTitle());
		return out;
	}

	/** Downloads the free pack as the user does: FREE, then BUY NOW. */
	private Button downloadFreePack() throws Exception {
		Button free = buyButton(0);
		free.performClick();
		// The first click only turns FREE into BUY NOW; the second click starts the download.
		assertEquals("BUY NOW", free.getText().toString());
		free.performClick();
		await(() -> "Download complete!".equals(ShadowToast.getTextOfLatestToast()));
		return free;
	}

	// Returns the first file ending in -dlsn.plt in the app's files folder, or null if there is
	// none. listFiles gives no fixed order, so this relies on there being at most one such file.
	private File playlist() {
		for (File file : bone.getFilesDir().listFiles())
			if (file.getName().endsWith("-dlsn.plt"))
				return file;
		return null;
	}

	@Test
	public void theSongbookListsThePacksWithTitleSongsAndPrice() throws Exception {
		serve(new File("stubs/sample"));
		openSongbook();
		assertEquals(2, songbook.adapter.getChildrenCount(0));
		assertEquals(List.of("Starter Pack", SONG, " with Piano", " - Easy", "FREE"), pack(0));
		assertEquals(List.of("Classics Pack", "Ode to Joy", " with Strings", " - Medium",
				"Canon in D", " with Strings", " - Hard", "$0.99"), pack(1));
	}

	@Test
	public void withTheServerDownItSaysUnableToConnect() throws Exception {
		// No server is started here, so fetching the pack list fails.
		openSongbook();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unable to connect.\nPlease check your network connection!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(0, songbook.adapter.getChildrenCount(0));
	}

	@Test
	public void theFreePackDownloadsImportsAndBackReturnsTheSongInTitleOrder() throws Exception {
		serve(new File("stubs/sample"));
		openSongbook();
		Button free = downloadFreePack();
		assertEquals(100, songbook.progressDialog.getProgress());
		assertFalse(songbook.progressDialog.isShowing());
		// Once the download finishes, the button reads FREE again.
		assertEquals("FREE", free.getText().toString());

		songbook.findViewById(R.id.back).performClick();
		ShadowActivity result = shadowOf(songbook);
		// Hands the songbook's result to the main activity as the answer to request, as the system
		// would after the songbook finishes.
		shadowOf(bone).receiveResult(request, result.getResultCode(), result.getResultIntent());
		List<String> titles = titles(bone.songList);
		assertEquals(8, titles.size());
		assertTrue(titles.contains(SONG));
		// The list must already be in case-insensitive title order, so sorting a copy must change
		// nothing.
		List<String> sorted = new ArrayList<String>(titles);
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, titles);
	}

	@Test
	public void theDownloadedSongPlaysWithFallingNotesFromItsFile() throws Exception {
		serve(new File("stubs/sample"));
		openSongbook();
		downloadFreePack();
		// The same return path as the back button in the test above, but driven through
		// onBackPressed.
		songbook.onBackPressed();
		shadowOf(bone).receiveResult(request, shadowOf(songbook).getResultCode(), shadowOf(songbook).getResultIntent());

		// the song list is still showing since "Download more..." was tapped
		int index = titles(bone.songList).indexOf(SONG);
		ExpandableListView list = (ExpandableListView) bone.songListPlate.getChildAt(1);
		// The test takes song i to sit at flat list position 3 + i and passes i as the id.
		list.performItemClick(list, 3 + index, index);
		assertEquals(SONG, bone.playerController.song.getTitle());
		bone.mainView.leftButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List sprites = ReflectionHelpers.getField(bone.playerController, "noteSprites");
		// The note sprites are filled on another thread, so this waits up to about 3 s for the
		// first one.
		for (int i = 0; i < 300 && sprites.isEmpty(); i++)
			Thread.sleep(10);
		// the file's first note is F3 (MIDI 53); no built-in song starts there
		assertEquals(53, (int) ReflectionHelpers.getField(sprites.get(0), "midiNote"));
	}

	@Test
	public void theNextStartListsTheSongFromTheSavedPlaylistUnlessItsIdentifierIsWrong() throws Exception {
		serve(new File("stubs/sample"));
		openSongbook();
		downloadFreePack();

		Phone.stop(controller);
		// A fresh start has to read the saved playlist to list the song, since nothing is
		// downloaded again.
		controller = Phone.start();
		bone = controller.get();
		assertTrue(titles(bone.songList).contains(SONG));

		File saved = playlist();
		HashMap map;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
			map = (HashMap) in.readObject();
		}
		String identifier = (String) map.get("identifier");
		// Flips the first character between 0 and 1 and keeps the rest: "0abc" becomes "1abc",
		// while "7abc" or "1abc" becomes "0abc".
		map.put("identifier", (identifier.startsWith("0") ? "1" : "0") + identifier.substring(1));
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved))) {
			out.writeObject(map);
		}
		Phone.stop(controller);
		controller = Phone.start();
		bone = controller.get();
		// With a wrong identifier, the song is not listed and the playlist file is deleted.
		assertFalse(titles(bone.songList).contains(SONG));
		assertFalse(saved.exists());
	}

	/** Serves the sample packs from the test's folder and returns where the free pack's song goes. */
	private File serveOwnSong() throws Exception {
		File root = folder.getRoot();
		File packs = new File(root, "api.musicapp.example/song_packs.xml");
		packs.getParentFile().mkdirs();
		Files.copy(new File("stubs/sample/api.musicapp.example/song_packs.xml").toPath(), packs.toPath());
		// Only the parent folder is made; each caller writes the song file before anything
		// downloads it.
		File song = new File(root, "beta.songpacks.example/songs/download/101");
		song.getParentFile().mkdirs();
		serve(root);
		return song;
	}

	/** Writes the sample song's archive with each entry under the name that rename gives it, or without it if null. */
	private static void repack(File song, UnaryOperator<String> rename) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(SAMPLE_SONG));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(song))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				String name = rename.apply(entry.getName());
				if (name == null)
					continue;
				out.putNextEntry(new ZipEntry(name));
				// transferTo stops at the end of the current entry, so each entry's bytes are
				// copied under its new name.
				in.transferTo(out);
			}
		}
	}

	@Test
	public void theFetchedPacksReachTheListOnTheMainThread() throws Exception {
		serve(new File("stubs/sample"));
		List<Runnable> tasks = new ArrayList<Runnable>();
		// AsyncTasks are queued here instead of run, so the test chooses which thread runs the
		// fetch.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		songbook = Robolectric.buildActivity(SongbookSongPacksActivity.class).setup().get();
		// the fetch ends on a thread of its own; the list keeps its data until the main thread takes the result
		Thread loader = new Thread(tasks.remove(0));
		loader.start();
		loader.join();
		assertEquals(0, songbook.adapter.getChildrenCount(0));
		await(() -> songbook.songPacksLoaded);
		assertEquals(2, songbook.adapter.getChildrenCount(0));
	}

	@Test
	public void aSongArchiveMayHoldFoldersButABrokenOneFailsAndAddsNoSong() throws Exception {
		File song = serveOwnSong();
		openSongbook();
		// without its ILF, then cut short partway through the file after the ILF
		repack(song, name -> name.endsWith(".ilf") ? null : name);
		// Two rounds: first the archive without its ILF, then the first 600 bytes of the sample
		// archive, which are written at the end of the first round.
		for (int i = 0; i < 2; i++) {
			Button free = buyButton(0);
			free.performClick();
			// FREE, then BUY NOW, as in downloadFreePack, but the wait below is for the dialog to
			// close rather than for a success toast.
			free.performClick();
			await(() -> !songbook.progressDialog.isShowing());
			assertEquals("Download failed. Please try again!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// A failed download must leave no playlist file behind.
			assertNull(playlist());
			Files.write(song.toPath(), Arrays.copyOf(Files.readAllBytes(SAMPLE_SONG.toPath()), 600));
		}
		// a file in a folder that the archive does not list first
		repack(song, name -> name.endsWith(".wav") ? "audio/" + name : name);
		downloadFreePack();
		assertTrue(new File(bone.getFilesDir(), "audio/frere_jacques.wav").isFile());
	}

	@Test
	public void cancellingADownloadDeletesThePartialFileAndRestoresTheButton() throws Exception {
		File song = serveOwnSong();
		try (RandomAccessFile big = new RandomAccessFile(song, "rw")) {
			// 1 << 20 = 1048576 bytes, which makes the download long enough to still be running
			// when it is cancelled.
			big.setLength(1 << 20);
		}
		openSongbook();

		Button free = buyButton(0);
		free.performClick();
		File partial = new File(bone.getFilesDir(), "IB0001_101.cib");
		// holding the main queue's lock stops the download at its next progress report, so the
		// cancel lands partway through the file
		synchronized (Looper.getMainLooper().getQueue()) {
			free.performClick();
			// Waits up to about 20 s for the download to create its partial file.
			for (int i = 0; i < 2000 && !partial.exists(); i++)
				Thread.sleep(10);
			assertTrue(partial.exists());
			songbook.progressDialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
			// The lock is reentrant, so this thread can still run the main queue's tasks one at a
			// time while the download thread waits on it.
			while (songbook.progressDialog.isShowing())
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Once the lock is released, the download thread sees the cancel and removes its partial
		// file.
		await(() -> !partial.exists());
		assertEquals("FREE", free.getText().toString());
		assertFalse(songbook.progressDialog.isShowing());
		assertEquals("Download canceled!", ShadowToast.getTextOfLatestToast());
	}
}
