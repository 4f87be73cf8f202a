/*
 * Dialog button handler for iBone that builds a market details link from the running app's own
 * package name and opens it with an ACTION_VIEW intent.
 */
package com.dalvatra.ibone;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BuyButtonListener implements DialogInterface.OnClickListener {
	private iBone owner;

	BuyButtonListener(iBone owner) {
		this.owner = owner;
	}

	/**
	 * Opens the app's page in the market.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + owner.getPackageName()));
		owner.startActivity(marketIntent);
	}
}
