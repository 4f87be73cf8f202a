/*
 * Timer task that, on each run, posts a RefreshTask to the UI thread of the owner's activity,
 * because TimerTask runs happen on the timer's background thread.
 */
package com.dalvatra.ibone;

import java.util.TimerTask;

final class UiRefreshTask extends TimerTask {
	
	final ShowDialogTask owner;
	
	UiRefreshTask(ShowDialogTask parent) {
		owner = parent;
	}

	@Override
	public final void run() {
		owner.bone.runOnUiThread(new RefreshTask(this));
	}
}
