/*
 * Forwards the cancellation of a dialog to the song pack activity, which stops any unfinished
 * download and restores the buy button.
 */
package com.dalvatra.ibone;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
    private SongbookSongPacksActivity activity;

    DownloadCancelListener(SongbookSongPacksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    	    activity.cancelDownload();
    }
}
