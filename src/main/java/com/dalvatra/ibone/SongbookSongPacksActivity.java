/*
 * Shows song packs in an expandable list, lets the user buy or download them, and folds each
 * downloaded song into a playlist kept on disk. onCreate builds the screen, starts billing and its
 * support check, and runs a SongPackLoader; songPacks is the very list the adapter displays. A buy
 * click goes through handleBuyButtonClick, which either requests a purchase or calls downloadPack,
 * whose SongDownloadTask fetches one URL per song. importSongFile merges each finished file into
 * the disk playlist and the in-memory songs list. onPause writes the packs to a second cache file,
 * and back returns songs to the caller.
 */
package com.dalvatra.ibone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import com.flurry.android.FlurryAgent;

public class SongbookSongPacksActivity extends Activity {
	/**
	 * Created in onCreate and unbound in onDestroy; purchase requests and transaction restores go
	 * through it.
	 */
	BillingService billingService;
	private SongPackPurchaseObserver purchaseObserver;
	private Handler handler;
	boolean billingSupported = false;
	/**
	 * Purchases not yet tied to a pack, each a map with keys itemId, pTime and odId.
	 * handleBuyButtonClick copies the first match onto its pack and removes it; onPause copies
	 * every match onto packs but keeps the entries.
	 */
	ArrayList pendingPurchases = new ArrayList();
	/**
	 * onPause writes the pack cache only when this or purchasesChanged is true.
	 */
	boolean needsSave = false;
	boolean purchasesChanged = false;
	/**
	 * Set once SongPackLoader has finished; restored purchases arriving earlier are queued.
	 */
	boolean songPacksLoaded = false;

	/**
	 * The list passed in under the extra key songs, or null when the intent has no extras;
	 * importSongFile changes it and finishWithSongs returns it.
	 */
	private ArrayList songs = null;

	/**
	 * The same object is the items list of the adapter's only group, so the list shows whatever
	 * packs this holds.
	 */
	ArrayList songPacks = null;
	ExpandableListView songPackList;
	SongPackExpandableListAdapter adapter;
	ProgressBar progressBar;
	ProgressDialog progressDialog;

	private RelativeLayout rootLayout;
	private RelativeLayout titleBar;
	private FrameLayout flipLayout;

	Context appContext;

	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	private String pendingItem = null;

	/**
	 * The buy button clicked last; resetBuyButton works on it, so a click must have set it first.
	 */
	Button buyButton;
	private SongDownloadTask downloadTask;


	/**
	 * Builds a non-cancellable warning dialog whose OK just closes it and whose second button
	 * opens the help URL. The %lang% and %region% placeholders become the lowercase parts of the
	 * default locale, so /%lang%-%region%/ under Locale en_US becomes /en-us/.
	 */
	private Dialog createHelpDialog(int titleId, int messageId) {
		String helpUrl = getString(R.string.help_url);
		// Substitute language and or region if present in string
		if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage().toLowerCase();
			String region = locale.getCountry().toLowerCase();
			helpUrl = helpUrl.replace("%lang%", language).replace("%region%", region);
		}
		final Uri helpUri = Uri.parse(helpUrl);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
		.setTitle(titleId)
		.setIcon(android.R.drawable.stat_sys_warning)
		.setMessage(messageId)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, null)
		.setNegativeButton(R.string.learn_more, new OpenUriClickListener(this, helpUri));
		return builder.create();
	}

	/**
	 * Prepares a cancellable progress dialog whose cancel goes to the cancellation listeners,
	 * builds one download URL per song in the order getSongs returns, and runs a new
	 * SongDownloadTask on the whole array.
	 */
	private void downloadPack(SongPack songPack) {

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Downloading...");
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DownloadCancelListener(this));
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new CancelDownloadClickListener(this));

		downloadTask = new SongDownloadTask(this);

		String[] urls = new String[songPack.getSongs().size()];

		int count = 0;
		String orderId = songPack.getOrderId();
		for (Song song : (List<Song>) songPack.getSongs()) {
			String url = "https://beta.songpacks.example/songs/download/"+song.getId();
			// With an order id, its UTF-8 bytes are Base64-encoded into an oid query parameter; if
			// encoding throws, the URL goes out without it.
			if (orderId != null) {
				try {
					url += "?oid="+Base64Encoder.encode(orderId.getBytes("UTF8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			url = ApiRequestSigner.appendApiKey (appContext, url);
			urls [count++] = url;
		}

		downloadTask.execute(urls);
	}

	/**
	 * Asks billing to restore past transactions and shows a toast, but only while the activity's
	 * private preference db_initialized is false or missing.
	 */
	static void restoreTransactionsIfNeeded(SongbookSongPacksActivity activity) {
		if (!activity.getPreferences(MODE_PRIVATE).getBoolean("db_initialized", false)) {
			activity.billingService.restoreTransactions();
			Toast.makeText(activity, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Works in two clicks. The view's tag must be a map holding a Boolean buyable and the
	 * SongPack. A click on a non-buyable button only relabels it BUY NOW and stores buyable as
	 * true. A click on a buyable button first adopts a matching pending purchase. It then requests
	 * a billing purchase for a non-free pack whose purchase time is at or below the fixed cutoff,
	 * and downloads the pack in every other case. So free packs, and packs with a later purchase
	 * time, download directly.
	 */
	static void handleBuyButtonClick(SongbookSongPacksActivity activity, View view) {
		Button button = (Button) view;
		activity.buyButton = button;
		HashMap<String, Object> tag = (HashMap<String, Object>) view.getTag();
		Boolean buyable = (Boolean) tag.get("buyable");
		SongPack songPack = (SongPack) tag.get("songPack");
		if (buyable) {
			// take over a pending purchase for this pack
			if (activity.pendingPurchases != null && activity.pendingPurchases.size() > 0) {
				HashMap matched = null;
				for (HashMap purchase : (ArrayList<HashMap>) activity.pendingPurchases) {
					// Matching uses the product identifier. Only the first match is applied, and
					// it is removed after the loop so the list is not changed while being
					// iterated.
					if (purchase.get("itemId").equals(songPack.getItunesProductIdentifier())) {
						songPack.setPurchaseTime((Long) purchase.get("pTime"));
						songPack.setOrderId((String) purchase.get("odId"));
						matched = purchase;
						break;
					}
				}
				if (matched != null) {
					activity.pendingPurchases.remove(matched);
				}
			}
			String purchaseTime = "" + songPack.getPurchaseTime();
			if (!songPack.isFree() && songPack.getPurchaseTime() <= 1235865600L) {
				String message = "buying: " + songPack.getItunesProductIdentifier();
				new JSONObject();
				try {
					// A false return shows the billing-not-supported help dialog; a
					// NullPointerException from the call is caught and shown as an alert instead.
					if (!activity.billingService.requestPurchase(songPack.getItunesProductIdentifier())) {
						activity.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
					}
				} catch (NullPointerException e) {
					new AlertDialog.Builder(activity).setTitle("Android Market")
					.setNeutralButton("CLOSE", new CancelClickListener(activity))
					.setMessage("Android Market not initialised. Please accept EULA and restart.").show();
				}
			} else {
				activity.downloadPack(songPack);
			}
		} else {
			button.setBackgroundResource(R.drawable.button_buy_gr);
			button.setText("BUY NOW");
			// 2dp in pixels, used five times over horizontally: at density 1.5 that is 3px, giving
			// 15px left and right and 3px top and bottom.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
			button.setPadding(padding * 5, padding, padding * 5, padding);
			button.refreshDrawableState();
			tag.put("buyable", true);
			view.setTag(tag);
		}
	}

	static void startPackDownload(SongbookSongPacksActivity activity, SongPack songPack) {
		activity.downloadPack(songPack);
	}

	static void formatLabeledLine(String label, String value) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(Html.fromHtml("<b>" + label + "</b>: "));
		builder.append(value);
		new SpannableStringBuilder(builder).append('\n');
	}

	/**
	 * Returns the current songs list to the caller with RESULT_OK, as the serializable extra
	 * songs.
	 */
	final void finishWithSongs() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("songs", songs);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Puts the last clicked button back into its first-click state: buyable becomes false and the
	 * label shows FREE or a dollar price, so the next click passes through the BUY NOW step again.
	 * The 2dp value is truncated to whole pixels before being multiplied, so 2.66px becomes 2px
	 * and 10px sideways.
	 */
	final void resetBuyButton() {
		Button buyButton = this.buyButton;
		HashMap<String,Object> tag = (HashMap<String,Object>)buyButton.getTag();
		SongPack songPack = (SongPack)tag.get("songPack");
		tag.put("buyable", false);
		buyButton.setTag(tag);
		buyButton.setBackgroundResource(R.drawable.button_buy_dkblue);
		if (songPack.isFree()) {
			buyButton.setText("FREE");
		} else {
			buyButton.setText("$"+songPack.getDefaultPriceInUSD());
		}
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		buyButton.setPadding((int)padding*5, (int)padding, (int)padding*5, (int)padding);
		buyButton.refreshDrawableState();
	}

	/**
	 * This is called when a downloaded file finishes to continue the installation process
	 */
	final void importSongFile(File file) throws Exception {
		// Unpacks the archive into the files directory, reads its ILF property list into a Song,
		// and merges that song into the on-disk playlist and into songs, matching on title and
		// grade.
		String filesDir = appContext.getFilesDir().toString();

		String zipFile = file.toString();
		String target = filesDir + "/";
		ZipExtractor extractor = new ZipExtractor(zipFile, target);
		extractor.unzip();

		// The ILF path is the archive path with its last extension swapped, e.g.
		// /data/files/abc.zip gives /data/files/abc.ilf; the path must contain a dot, or substring
		// gets -1 and throws.
		String directoryName = zipFile.substring(0, zipFile.lastIndexOf('.'));

		// convert the ILF
		String ilfFile = directoryName+".ilf";
		File ilf = new File(ilfFile);
		Song thisSong = new Song();
		NSDictionary ilfStructure;
		// If reading the ILF fails, the import stops there with the temporary files removed.
		try {
			ilfStructure = (NSDictionary)PropertyListParser.parse(ilf);
			// tp is parsed as an Integer and pb as a Float, so a non-numeric value in either
			// throws into the catch below, which removes both files.
			thisSong = new Song(ilfStructure.objectForKey("tt").toString(), ilfStructure.objectForKey("mf").toString(), new Integer(ilfStructure.objectForKey("tp").toString()) , ilfStructure.objectForKey("tf").toString(), ilfStructure.objectForKey("gr").toString(), new Float(ilfStructure.objectForKey("pb").toString()), "id");

			// The auid is the MD5 hex of the installation id, the word transposition, the device
			// UUID and the tt value joined in that order, so it differs per installation, device
			// and tt value.
			thisSong.setAuid(ApiRequestSigner.md5Hex(InstallationId.getInstallationId(appContext)+"transposition"+DeviceIdGenerator.getDeviceUuid(appContext)+ilfStructure.objectForKey("tt").toString()));
		} catch (Exception e) {
			e.printStackTrace();
			ilf.delete();
			file.delete();
			throw e;
		}

		Boolean existsInPlaylist = false;
		String deviceUuid = DeviceIdGenerator.getDeviceUuid(appContext);
		// The playlist cache name is the MD5 hex of t, the installation id, P and the device UUID,
		// followed by -dlsn.plt, so each installation and device gets its own file.
		File cacheFile = new File(filesDir+"/"+ApiRequestSigner.md5Hex("t"+InstallationId.getInstallationId(appContext)+"P"+deviceUuid)+"-dlsn.plt");
		ArrayList<Song> cachedSongs = new ArrayList<Song>();
		HashMap<String, Object> storedData = new HashMap<String, Object>();
		// Any read failure is only printed and leaves storedData empty, so the playlist is rebuilt
		// from this song alone.
		try {
			FileInputStream fis = new FileInputStream(cacheFile);
			ObjectInputStream is = new ObjectInputStream(fis);
			storedData = (HashMap<String, Object>) is.readObject();
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// The stored identifier must equal the MD5 of the installation id, the fixed phrase, the
		// device UUID and three times the song count, e.g. 12 for 4 songs; on a mismatch the file
		// is deleted and the cached songs are ignored.
		if (!storedData.isEmpty()) {
			ArrayList <Song> playlist = (ArrayList<Song>) storedData.get("songs");
			Integer cachedSongCount = playlist.size()*3;
			String cachedIdHash = (String)storedData.get("identifier");
			String identifier = ApiRequestSigner.md5Hex(InstallationId.getInstallationId(appContext)+"title, transposition, grade"+DeviceIdGenerator.getDeviceUuid(appContext)+cachedSongCount);
			if (cachedIdHash.equals(identifier)) {
				cachedSongs = (ArrayList<Song>) storedData.get("songs");
			} else {
				cacheFile.delete();
			}
		}

		Integer index = 0;
		// index stops at the position of the cached song with the same title and grade, or equals
		// the list size when none matches.
		for (Song song : cachedSongs) {
			if (song.getTitle().equals(thisSong.getTitle()) && song.getGrade().equals(thisSong.getGrade())) {
				existsInPlaylist = true;
				break;
			}
			index++;
		}

		if (existsInPlaylist) {
			cachedSongs.set(index, thisSong);
		} else {
			cachedSongs.add(thisSong);
		}

		// Recomputed with the new count so that the next read of this file passes the identifier
		// check, e.g. 5 songs give 15.
		String identifier = ApiRequestSigner.md5Hex(InstallationId.getInstallationId(appContext)+"title, transposition, grade"+deviceUuid+(cachedSongs.size()*3));

		HashMap<String, Object> newPlaylist = new HashMap<String, Object>();
		newPlaylist.put("version", "1.2");
		newPlaylist.put("identifier", identifier);
		newPlaylist.put("songs", cachedSongs);

		Boolean saved = false;
		try {
			FileOutputStream fos = new FileOutputStream(cacheFile);

			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(newPlaylist);
			os.close ();
			fos.close();
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		Boolean inPlaylist = false;
		if (!inPlaylist) {
			index = 0;
			// The cache lookup decides between replacing and appending; the replace loop then
			// finds the same title and grade in songs.
			if (existsInPlaylist) {
				for (Song song : (ArrayList<Song>) songs) {
					if (song.getTitle().equals(thisSong.getTitle()) && song.getGrade().equals(thisSong.getGrade())) {
						songs.set(index, thisSong);
						break;
					}
					index++;
				}
			} else {
				songs.add(thisSong);
			}
			Collections.sort(songs, new SongTitleComparator(this));
		}

		// The temporary files are removed here, or above when reading the ILF failed.
		ilf.delete();
		// Only the archive and its ILF are removed; any other files unpacked into the files
		// directory stay.
		file.delete();
	}


	/**
	 * Stops the task only while it exists and has not finished, then in every case resets the buy
	 * button, shows a toast and clears the keep-screen-on window flag.
	 */
	public final void cancelDownload() {
		if (downloadTask != null && downloadTask.getStatus() != SongDownloadTask.Status.FINISHED) {
			downloadTask.cancel(true);
		}
		resetBuyButton();
		Toast.makeText(appContext, "Download canceled!", Toast.LENGTH_SHORT).show();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	@Override
	public void onBackPressed() {
		finishWithSongs();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		appContext = this;

		// Orientation is requested before super.onCreate. Reverse landscape needs Gingerbread or
		// later, so older devices get plain landscape.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}  else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.flip);
		flipLayout = (FrameLayout) findViewById(R.id.layout_flip);


		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			songs = (ArrayList<Song>)extras.getSerializable("songs");
		}


		handler = new Handler();

		// Start the In App Billing stuffs.
		purchaseObserver = new SongPackPurchaseObserver(this, handler);
		billingService = new BillingService();
		billingService.setContext(this);
		// Registered here and again in onStart, and cleared in onStop, so billing notifications
		// reach the observer only while the activity is started.
		BillingNotifier.setListener(purchaseObserver);
		// Check if billing is supported.
		billingService.checkBillingSupported();


		rootLayout = new RelativeLayout(this);
		rootLayout.setPadding(0, 0, 0, 0);

		int backgroundColorTop = 0xFF323232;
		int backgroundColorBottom =0xFF000000;
		GradientDrawable bgGrad = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] { backgroundColorTop, backgroundColorBottom } );
		bgGrad.setCornerRadius( 0f );
		rootLayout.setBackgroundDrawable( bgGrad );

		flipLayout.addView( rootLayout );

		LayoutInflater inflater = LayoutInflater.from(this);
		titleBar = (RelativeLayout)inflater.inflate(R.layout.titlebar, null);

		TextView title = (TextView)titleBar.findViewById(R.id.title);
		title.setText("Songbook");


		Button backBtn = (Button)titleBar.findViewById(R.id.back);
		backBtn.setOnClickListener(new SongbookBackClickListener(this));

		rootLayout.addView(titleBar);


		progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
		progressBar.setIndeterminate(true);

		float progressBarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams( new ViewGroup.LayoutParams((int)progressBarSize, (int)progressBarSize));
		progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
		progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progressParams.setMargins(0, 0, 0, 0);	
		rootLayout.addView(progressBar, progressParams);



		songPacks = new ArrayList<SongPack>();

		// init the song pack list
		songPackList = new ExpandableListView(this, null);
		songPackList.setCacheColorHint(0);


		ArrayList<HashMap<String, Object>> groups = new ArrayList<HashMap<String, Object>>( 2 );

		HashMap<String, Object> groupItem = new HashMap<String, Object>( 2 );
		groupItem.put( "header", "Song Packs" );
		groupItem.put( "items", songPacks );
		groups.add( groupItem );

		adapter = new SongPackExpandableListAdapter(this, this, groups );
		songPackList.setAdapter(adapter);
		songPackList.expandGroup( 0 );
		songPackList.setGroupIndicator( null );


		songPackList.setOnGroupClickListener( new ExpandGroupClickListener( this ) );
		songPackList.setOnChildClickListener(new ChildClickListener( this ));

		RelativeLayout.LayoutParams songListLayout = new RelativeLayout.LayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		songListLayout.addRule(RelativeLayout.BELOW, titleBar.getId());
		songListLayout.setMargins(0, 0, 0, 0);
		songPackList.setPadding(20, 0, 20, 0);
		rootLayout.addView(songPackList,songListLayout);

		new SongPackLoader(this).execute(new String[0]);


		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Downloading...");
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

	}

	/**
	 * Maps the two dialog ids to help dialogs with matching title and message; any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createHelpDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createHelpDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		billingService.unbind();
	}

	@Override
	protected void onPause() {
		// Runs only when songPacks exists and a change flag is set. Every pending purchase is
		// copied onto each pack with the same product identifier, then the whole pack list is
		// serialized to a -dlsp.plt file named from a hash of the installation and device ids. A
		// failed write is only printed.
		super.onPause();
		if (songPacks != null && (needsSave || purchasesChanged)) {
			if (pendingPurchases != null && pendingPurchases.size() >0 ) {
				for (HashMap purchase : (ArrayList<HashMap>)pendingPurchases) {
					for (SongPack pack : (ArrayList<SongPack>)songPacks) {
						if (purchase.get("itemId").equals(pack.getItunesProductIdentifier())) {
							pack.setPurchaseTime((Long)purchase.get("pTime"));
							pack.setOrderId((String)purchase.get("odId"));
						}
					}
				}
			}

			String filesDir = appContext.getFilesDir().toString();
			String deviceUuid = DeviceIdGenerator.getDeviceUuid(appContext);
			String hash = "ac" + InstallationId.getInstallationId(appContext) + "0" + deviceUuid;
			File cacheFile = new File(filesDir+"/"+ApiRequestSigner.md5Hex(hash)+"-dlsp.plt");

			// Four times the pack count sits between the installation id and the fixed phrase,
			// e.g. 20 for 5 packs, unlike the playlist format; a reader must build the same string
			// to accept the file.
			String identifier = ApiRequestSigner.md5Hex(InstallationId.getInstallationId(appContext)+(songPacks.size() * 4)+"title, transposition, grade"+DeviceIdGenerator.getDeviceUuid(appContext));

			HashMap<String, Object> newPacks = new HashMap<String, Object>();
			newPacks.put("version", "1.1");
			newPacks.put("identifier", identifier);
			newPacks.put("packs", songPacks);

			Boolean saved = false;
			try {
				FileOutputStream fos = new FileOutputStream(cacheFile);

				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(newPacks);
				os.close ();
				fos.close();
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Registered again on every start because onStop clears it.
		BillingNotifier.setListener(purchaseObserver);

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);	
		BillingNotifier.clearListener();
	}



}
