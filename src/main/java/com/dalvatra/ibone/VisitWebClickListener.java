package com.dalvatra.ibone;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the maker's web site with whatever app handles ACTION_VIEW.
 */
final class VisitWebClickListener implements View.OnClickListener {
	private FlipActivity activity;

	VisitWebClickListener(FlipActivity flipActivity) {
		activity = flipActivity;
	}

	public final void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.musicapp.example"));
		activity.startActivity(intent);
	}
}
