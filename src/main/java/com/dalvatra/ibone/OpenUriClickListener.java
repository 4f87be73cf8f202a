/*
 * Dialog item listener that opens its stored URI with an ACTION_VIEW intent. The intent starts
 * from the activity, and the system picks an app that can handle the URI.
 */
package com.dalvatra.ibone;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUriClickListener implements DialogInterface.OnClickListener { 
	private SongbookSongPacksActivity activity;
	private final Uri uri;
	OpenUriClickListener(SongbookSongPacksActivity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}
	public final void onClick(DialogInterface dialog, int item) { 
		Intent intent = new Intent(Intent.ACTION_VIEW, this.uri);
		this.activity.startActivity(intent);
	} 
}
