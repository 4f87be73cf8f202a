/*
 * Drives SongbookSongPacksActivity's in-app purchase flow under Robolectric against UnpaidMarket,
 * attached as the billing service, and a web server serving files written into a temporary folder.
 * setUp clears BillingService's static service and request queues, queues the app's AsyncTasks in
 * a list instead of running them, and serves one paid pack. settle then plays the system by hand:
 * it idles the main looper, runs each BillingService start the app asked for, and runs the queued
 * tasks only when asked to, so a test can hold the pack load back. Tests assert on
 * market.requests, the buy button's text and the packs' order ids.
 */
package com.dalvatra.ibone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.android.vending.billing.UnpaidMarket;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.WebServer;

/** In-app purchase of song packs against the stand-in market (unpaid unless a test pays) and web server. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";
	@Rule
	public TemporaryFolder web = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/** The app's AsyncTasks, run when the test lets them. */
	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private UnpaidMarket market;
	private WebServer server;
	private ActivityController<SongbookSongPacksActivity> controller;
	private int startId;

	@Before
	public void setUp() throws Exception {
		// These fields are static, so without this a service or request from an earlier test would
		// carry over.
		BillingService.marketBillingService = null;
		BillingService.pendingRequests.clear();
		BillingService.sentRequests.clear();
		// AsyncTasks are only collected here; settle(true) runs them one at a time in the order
		// queued.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		market = new UnpaidMarket(app);
		Phone.attachMarketService(BIND, "MarketBillingService", market);
		// One pack, pack.paid at 0.99 USD, holding the single song 101 that the later tests
		// download or restore.
		serve("api.musicapp.example/song_packs.xml", "<song-packs type='array'><song-pack><title>Paid</title>"
				+ "<default-price-in-usd>0.99</default-price-in-usd><itunes-product-identifier>pack.paid</itunes-product-identifier>"
				+ "<songs><song><id>101</id><title>Frere Jacques</title><accompaniment>Piano</accompaniment><grade>Easy</grade>"
				+ "<playback-duration>0:03</playback-duration></song></songs></song-pack></song-packs>");
		server = Phone.serve(web.getRoot());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void serve(String path, String text) throws Exception {
		File file = new File(web.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/** The verifier's server knows the item; with an original transaction it was bought before. */
	private void transactions(String original) throws Exception {
		// Passing an empty string leaves out original-transacted-at, so the purchase counts as
		// new.
		serve("billing.example/google_transactions.xml", "<google-transactions type='array'><google-transaction>"
				+ "<google-product-identifier>pack.paid</google-product-identifier>" + original
				+ "</google-transaction></google-transactions>");
	}

	/** Plays the system: idles the main looper, runs each service start the app asked for, and the app's tasks if load. */
	private void settle(boolean load) {
		// Each round does at most one action, handling service starts before tasks; the loop
		// returns once neither is left, and 200 rounds cap it.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null)
				Robolectric.buildService(BillingService.class, started).create().startCommand(0, ++startId);
			else if (load && !tasks.isEmpty())
				tasks.remove(0).run();
			else
				return;
		}
	}

	private SongbookSongPacksActivity open(boolean load) {
		Intent intent = new Intent(app, SongbookSongPacksActivity.class).putExtra("songs", new ArrayList<Song>());
		controller = Robolectric.buildActivity(SongbookSongPacksActivity.class, intent).setup();
		settle(load);
		return controller.get();
	}

	private static Button buyButton(SongbookSongPacksActivity songbook) {
		// Builds the first pack's first child view and finds the Button inside it.
		return (Button) Phone.find(songbook.adapter.getChildView(0, 0, false, null, songbook.songPackList), Button.class);
	}

	@Test
	public void theSongbookChecksBillingAndRestoresTransactionsOnce() {
		SongbookSongPacksActivity songbook = open(true);
		// The first open both checks billing support and restores past transactions.
		assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS"), market.requests);
		assertTrue(songbook.getPreferences(0).getBoolean("db_initialized", false));
		controller.pause().stop().destroy();
		open(true);
		// A second songbook only checks billing again, because db_initialized is already set.
		assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS", "CHECK_BILLING_SUPPORTED"), market.requests);
	}

	@Test
	public void buyNowOpensTheMarketsPurchaseAndTheUnpaidAnswerPutsTheButtonBack() {
		SongbookSongPacksActivity songbook = open(true);
		Button buy = buyButton(songbook);
		// The first click turns the price into "BUY NOW"; the second sends REQUEST_PURCHASE.
		buy.performClick();
		assertEquals("BUY NOW", buy.getText().toString());
		buy.performClick();
		assertEquals("REQUEST_PURCHASE", market.requests.get(market.requests.size() - 1));
		// Sending the IntentSender the activity was given starts the market's purchase activity.
		shadowOf(songbook).getLastIntentSenderRequest().send();
		assertEquals("com.android.vending.billing.PURCHASE", shadowOf(app).getNextStartedActivity().getAction());
		// The market's unpaid answer puts the price text back.
		settle(true);
		assertEquals("$0.99", buy.getText().toString());
	}

	@Test
	public void aPaidItemIsVerifiedStampedDownloadedAndConfirmed() throws Exception {
		transactions("");
		File song = new File(web.getRoot(), "beta.songpacks.example/songs/download/101");
		song.getParentFile().mkdirs();
		// Copies a sample song into the served tree so the download of song 101 finds a file.
		Files.copy(new File("stubs/sample/beta.songpacks.example/songs/download/101").toPath(), song.toPath());
		SongbookSongPacksActivity songbook = open(true);
		Button buy = buyButton(songbook);
		buy.performClick();
		// Marked paid before settling, so the market's answer reports a paid purchase.
		market.markPaid("pack.paid");
		settle(true);
		// The button's tag is a HashMap holding its SongPack under "songPack".
		SongPack pack = (SongPack) ((HashMap) buy.getTag()).get("songPack");
		assertNotNull(pack.getOrderId());
		assertTrue(pack.getPurchaseTime() > 0);
		assertTrue(market.confirmed("pack.paid"));
		// Going back returns the downloaded songs in the result intent.
		songbook.onBackPressed();
		ArrayList<Song> songs = (ArrayList<Song>) shadowOf(songbook).getResultIntent().getSerializableExtra("songs");
		assertEquals("Frere Jacques", songs.get(0).getTitle());
	}

	@Test
	public void aRestoredPurchaseWaitsForThePacksAndIsSavedForTheNextSongbook() throws Exception {
		transactions("<original-transacted-at>1300000000</original-transacted-at>");
		market.markPaid("pack.paid");
		settle(true); // bought before: the notice reaches no songbook
		// With tasks held back the packs are not loaded yet, so the purchase waits in
		// pendingPurchases.
		SongbookSongPacksActivity songbook = open(false);
		String orderId = (String) ((HashMap) songbook.pendingPurchases.get(0)).get("odId");
		assertNotNull(orderId);
		// Running the load now applies the waiting purchase to its pack.
		settle(true);
		controller.pause().stop().destroy();
		assertEquals(orderId, ((SongPack) songbook.songPacks.get(0)).getOrderId());
		// A new songbook still shows the order id, so it was saved beyond the first activity.
		SongbookSongPacksActivity next = open(true);
		assertEquals(orderId, ((SongPack) next.songPacks.get(0)).getOrderId());
		assertTrue(((SongPack) next.songPacks.get(0)).getPurchaseTime() > 0);
	}

	@Test
	public void withTheMarketUnbindableBuyNowShowsBillingNotSupported() {
		// Binding to the billing action now fails, so purchase requests cannot reach the market.
		shadowOf(app).declareActionUnbindable(BIND);
		SongbookSongPacksActivity songbook = open(true);
		Button buy = buyButton(songbook);
		buy.performClick();
		buy.performClick();
		assertEquals(songbook.getString(R.string.billing_not_supported_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
