/*
 * Tests YoutubeActivity and the two web pages that link to it, under Robolectric, against one
 * local web server started on stubs/sample for the whole class. AsyncTasks run on the calling
 * thread, so by the time play returns the video address has been fetched and idling has run what
 * was posted to the main looper. The video tests build the activity from a ytv: or ytpl: address
 * and check the VideoView's URI, the status text and any error dialog. The page tests find the
 * WebView under the decor view and check its loaded address, how it handles a video link, and what
 * it shows on a load error.
 */
package com.dalvatra.ibone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import standin.WebServer;

/** The video player against the video site's stand-in, and the two pages that link to videos. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // with Conscrypt first, the JDK's https server fails its handshake
public class VideoTest {
	/**
	 * Started once in startSite and stopped once in stopSite; every test reads from this one
	 * server.
	 */
	private static WebServer site;

	@BeforeClass
	public static void startSite() throws Exception {
		site = Phone.serve(new File("stubs/sample"));
	}

	@AfterClass
	public static void stopSite() {
		site.stop();
	}

	@Before
	public void runTasksAtOnce() {
		// Each test's AsyncTasks then finish inside the call that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Delivers the address as ACTION_VIEW data, runs the full lifecycle, then idles so results
	 * posted to the main thread reach the views.
	 */
	private static YoutubeActivity play(String address) {
		YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(address))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void videoPlaysItsStreamAndFinishesAtTheEnd() throws Exception {
		YoutubeActivity activity = play("ytv:slide0basic");
		ShadowVideoView video = shadowOf(activity.videoView);
		assertEquals("https://www.youtube.com/stream/sample.3gp?id=slide0basic", video.getVideoURIString());
		// The URI must really be served, with a non-empty body.
		assertTrue(new URL(video.getVideoURIString()).openStream().readAllBytes().length > 0);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(activity.lowBandwidthMessage, activity.statusView.getText().toString());

		// The prepared and completion callbacks are driven by hand here, with null as the player.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		assertEquals(View.GONE, activity.statusView.getVisibility());
		assertFalse(activity.isFinishing());
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playlistPlaysItsLatestVideoOverWifi() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		YoutubeActivity activity = play("ytpl:PLslides");
		// Over wifi the high-bandwidth message is shown, unlike the default network in the first
		// test, which gives the low-bandwidth one.
		assertEquals("https://www.youtube.com/stream/sample.3gp?id=slide1newer", shadowOf(activity.videoView).getVideoURIString());
		assertEquals(activity.highBandwidthMessage, activity.statusView.getText().toString());
	}

	@Test
	public void unknownVideoShowsTheErrorAndOkFinishes() {
		YoutubeActivity activity = play("ytv://nosuchvideo");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.errorTitle, shadowOf(dialog).getTitle().toString());
		assertEquals(activity.errorMessage, shadowOf(dialog).getMessage().toString());
		// An unknown video sets no URI on the VideoView.
		assertEquals(null, shadowOf(activity.videoView).getVideoURIString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void addressWithoutKnownSchemeFinishesAtOnce() {
		// Only create() runs: an https address fails the scheme check, so the activity finishes in
		// onCreate and the status keeps its first text.
		YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=slide0basic"))).create().get();
		assertTrue(activity.isFinishing());
		assertEquals("Initializing", activity.statusView.getText().toString());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land") // on the default 320x470 screen the buttons leave the page no height
	public void infoPageLoadsItsSignedAddressAndOpensVideos() {
		FlipActivity activity = Robolectric.buildActivity(FlipActivity.class,
				new Intent().putExtra("blow", false).putExtra("reality", false)).setup().get();
		checkPage(activity, find(activity.getWindow().getDecorView(), InfoWebView.class),
				"https://beta.music-service.example/info_items?wid=");
	}

	@Test
	public void gettingStartedPageLoadsItsSignedAddressAndOpensVideos() {
		VideoActivity activity = Robolectric.setupActivity(VideoActivity.class);
		checkPage(activity, find(activity.getWindow().getDecorView(), VideoWebView.class),
				"https://api.musicapp.example/home/getting_started_items?wid=");
	}

	/** The page's address, then a v= link (no app takes vnd.youtube here), then a page error. */
	private static void checkPage(Activity activity, WebView page, String address) {
		shadowOf(Looper.getMainLooper()).idle();
		String loaded = shadowOf(page).getLastLoadedUrl();
		// The page fills its host; a WebView here measures itself 0 x 0, so the host has the size.
		ViewGroup host = (ViewGroup) page.getParent();
		assertTrue(host.getWidth() > 0 && host.getHeight() > 0);
		// For a 300 x 200 host the address must begin with address + "300&hgt=200&apiKey=".
		assertTrue(loaded, loaded.startsWith(address + host.getWidth() + "&hgt=" + host.getHeight() + "&apiKey="));
		assertTrue(loaded, loaded.contains("&reqDelay="));

		WebViewClient client = shadowOf(page).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(page, "https://www.youtube.com/watch?v=slide0basic"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(YoutubeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("ytv://slide0basic", started.getDataString());

		// On a load error the page is hidden and the host's last child shows the message.
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", loaded);
		assertEquals(View.GONE, page.getVisibility());
		assertEquals("Videos unavailable.\nCheck your connection.",
				((TextView) host.getChildAt(host.getChildCount() - 1)).getText().toString());
	}

	/**
	 * Depth first, returning the first match in child order or null; unlike Phone.find, it ignores
	 * click listeners.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
