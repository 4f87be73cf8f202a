package com.dalvatra.ibone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Listener for detecting that the display settings are to be saved.
 *
 */
final class DisplayDoneListener implements android.view.View.OnClickListener {
	private DisplaySettingsActivity activity;
	
	DisplayDoneListener(DisplaySettingsActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Tell the main Activity that settings must be saved.
	 */
	@Override
	public final void onClick(View v) {
		Intent doneIntent = new Intent();
		activity.setResult(Activity.RESULT_OK, doneIntent);
		activity.finish();
	}

}
