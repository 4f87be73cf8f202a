/*
 * Downloads one or more song files in the background, writes each into the app's files directory
 * and hands it to the activity for import. onPreExecute keeps the screen on and shows the
 * activity's progress dialog. downloadFiles then reports percent progress against the summed
 * content lengths. onPostExecute dismisses the dialog, shows a failure alert or a completion
 * toast, resets the buy button and clears the keep-screen-on flag. The cancelled and failed fields
 * carry the outcome from the background work to onPostExecute.
 */
package com.dalvatra.ibone;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

final class SongDownloadTask extends AsyncTask {
	private SongbookSongPacksActivity activity;
	private Boolean cancelled = false;
	private Boolean failed = false;

	SongDownloadTask(SongbookSongPacksActivity activity) {
		this.activity = activity;
	}

	/**
	 * Opens two connections per URL: the first pass only reads lengths, the second transfers the
	 * data. Any exception stops the remaining URLs and sets failed; a cancellation deletes the
	 * partial file and sets cancelled.
	 */
	private String downloadFiles(String... urls) {
		try {
			int totalLength = 0;

			// Sum up all content lengths for the overall progress
			for (int i = 0; i < urls.length; ++i) {
				String urlStr = urls[i];
				int length = new URL(urlStr).openConnection()
						.getContentLength();
				totalLength += length;
			}
			long total = 0;

			for (int i = 0; i < urls.length; ++i) {
				String urlStr = urls[i];
				URL downloadURL = new URL(urlStr);
				URLConnection connection = downloadURL.openConnection();
				connection.connect();
				// The local name is the text between the last '/' (char 47) and the first '?'
				// (char 63), so ".../rock?x=1" becomes IB0001_rock.cib. A URL without '?' makes
				// substring throw, which lands in the failure path.
				String fileName = "IB0001_"
						+ urlStr.substring(urlStr.lastIndexOf(47) + 1,
								urlStr.indexOf(63)) + ".cib";
				File localFile = new File(
						activity.appContext.getFilesDir(), fileName);
				InputStream input;
				OutputStream output;
				try {
					input = new BufferedInputStream(downloadURL.openStream());
					output = new FileOutputStream(localFile);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				byte[] buffer = new byte[1024];
				int count = 0;
				// The loop also ends once the task is cancelled, leaving a partial file that the
				// check below deletes.
				while (((count = input.read(buffer)) != -1) && (!isCancelled())) {
					total += count;
					// Progress is cumulative across all files: 30000 bytes read of a 120000 total
					// gives 100*30000/120000 = 25. Multiplying as a long avoids int overflow, and
					// a total of 0 throws and marks the download failed.
					publishProgress(new Integer[] { Integer.valueOf((int) (100L
							* total / totalLength)) });
					output.write(buffer, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				if (isCancelled()) {
					localFile.delete();
					cancelled = true;
					return null;
				}
				// Each file is imported on the background thread, only after it has been fully
				// written and closed.
				activity.importSongFile(localFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		}
		return null;
	}

	/**
	 * execute must be given a String array as its single varargs array, or this cast throws.
	 */
	protected final Object doInBackground(Object[] params) {
		return downloadFiles((String[]) params);
	}

	/**
	 * Runs on the UI thread after the background work. failed takes priority over cancelled, and
	 * the buy button and screen flag are reset in every case.
	 */
	protected final void onPostExecute(Object result) {
		activity.progressDialog.dismiss();

		if (failed) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			builder.setMessage("Download failed. Please try again!")
					.setCancelable(false).setPositiveButton("OK",
							new CancelDialogListener(
									activity));
			builder.create().show();
		} else if (!cancelled) {
			Toast.makeText(activity.appContext, "Download complete!", Toast.LENGTH_SHORT).show();
		}
		activity.resetBuyButton();
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected final void onPreExecute() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.progressDialog.show();
	}

	public final void onProgressUpdate(Object[] progress) {
		activity.progressDialog
				.setProgress(((Integer[]) progress)[0]);
	}
}
