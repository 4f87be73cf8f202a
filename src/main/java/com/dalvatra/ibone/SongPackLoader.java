/*
 * Background task that fetches the song pack list from the API. On the main thread it installs the
 * list in the activity's adapter and merges saved purchase data into it. doInBackground signs the
 * URL with ApiRequestSigner and maps the XML into SongPacksResponse; any exception sets failed and
 * yields null. onPostExecute reads a serialized map from a per-device file and checks its
 * identifier hash. On a match it copies purchase time and order id onto fetched packs with the
 * same product identifier; on a mismatch it deletes the file. Finally it refreshes the list, sets
 * a fade-in animation, hides the progress bar and, if the fetch failed, shows an error dialog.
 */
package com.dalvatra.ibone;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.web.client.RestTemplate;

final class SongPackLoader extends AsyncTask {
	
	private SongbookSongPacksActivity activity;
	/**
	 * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground has returned.
	 */
	private Boolean failed;

	SongPackLoader(SongbookSongPacksActivity songbook) {
		failed = false;
		activity = songbook;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The fetched packs become the list's data here, on the main thread.
		if (result != null) {
			// After a failed fetch, the previous songPacks stay in place, but songPacksLoaded is
			// still set.
			activity.songPacks = (ArrayList) result;
			activity.adapter.setPacks(activity.songPacks);
		}
		activity.songPacksLoaded = true;
		String path = activity.appContext.getFilesDir().toString();
		String deviceId = DeviceIdGenerator.getDeviceUuid(activity.appContext);
		// The name is md5Hex of "ac" + installation id + "0" + device id: 32 hex characters,
		// followed by the suffix -dlsp.plt.
		String encodedFileName = ApiRequestSigner.md5Hex("ac" + InstallationId.getInstallationId(activity.appContext) + "0" + deviceId);
    	File f = new File(path + "/" + encodedFileName + "-dlsp.plt");
    	if (f.exists()) {
			FileInputStream fis = null;
			HashMap plist = new HashMap();
			
			try {
				fis = new FileInputStream(f);
				ObjectInputStream dis = new ObjectInputStream(fis);
				// If the read fails, plist stays the empty map, so the merge is skipped and the
				// file is kept.
				plist = (HashMap) dis.readObject();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (StreamCorruptedException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}
			
			if (!plist.isEmpty()) {
				ArrayList packList = (ArrayList) plist.get("packs");
				
				// The expected value mixes the installation id, four times the saved pack count, a
				// fixed text and the device id; with 3 packs the number part is 12. A map whose
				// pack list size no longer matches its stored identifier fails this test, and its
				// file is deleted.
				String identifier = ApiRequestSigner.md5Hex(InstallationId.getInstallationId(activity.appContext) + (packList.size() * 4) + "title, transposition, grade" + DeviceIdGenerator.getDeviceUuid(activity.appContext));
				if (plist.get("identifier").equals(identifier)) {
					// With n saved and m fetched packs, this makes n×m comparisons; every fetched
					// pack whose product identifier matches takes the saved purchase time and
					// order id.
					for(SongPack pack : (ArrayList<SongPack>) packList) {
						for(SongPack pack2 : (ArrayList<SongPack>) activity.songPacks) {
							if (pack2.getItunesProductIdentifier().equals(pack.getItunesProductIdentifier())) {
								pack2.setPurchaseTime(pack.getPurchaseTime());
								pack2.setOrderId(pack.getOrderId());
							}
						}
					}
				} else {
					f.delete();
				}
			}
		}
    	
    	// Runs after the merge, so merged purchase fields are shown too.
    	activity.adapter.notifyDataSetChanged();
        
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        set.addAnimation(animation);
        // A delay of 0.25 staggers each row's fade by a quarter of the 200 ms animation, so rows
        // appear 50 ms apart.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
        activity.songPackList.setLayoutAnimation(controller);
        
        activity.progressBar.setVisibility(View.GONE);
        
        // The dialog cannot be cancelled by back or outside touch; the only way out is its OK
        // button.
        if (failed) {
        	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        	alertBuilder
        	.setMessage("Unable to connect.\nPlease check your network connection!")
        	.setCancelable(false)
        	.setPositiveButton("OK", new CancelDialogListener(activity));
        	AlertDialog alert = alertBuilder.create();
        	alert.show();
        }
    }

	@Override
	protected final void onPreExecute() {
		// The keep-screen-on flag is added before the fetch starts.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	@Override
	protected final Object doInBackground(Object... params) {
        return this.fetchSongPacks();
    }

	@Override
	public final void onProgressUpdate(Object... values) {
    }

	private ArrayList fetchSongPacks() {

    	try {
    		String url = ApiRequestSigner.appendApiKey(activity.appContext, "https://api.musicapp.example/song_packs.xml");
    		// Passing true includes the default message converters, which are used to map the XML
    		// response into SongPacksResponse.
    		RestTemplate template = new RestTemplate(true);
    		SongPacksResponse songpackResponse = template.getForObject(url, SongPacksResponse.class);
		  			
    		return (ArrayList)songpackResponse.getSongPacks();
    	} catch (Exception ex) {
    		failed = true;
    	}	
    	
    	return null;
    }
}
