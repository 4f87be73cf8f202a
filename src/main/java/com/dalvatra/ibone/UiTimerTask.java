/*
 * Timer task that, on each run, posts a PlayerRefreshRunnable to the host activity's UI thread.
 */
package com.dalvatra.ibone;

import java.util.TimerTask;

final class UiTimerTask extends TimerTask {
	final LicenseCallback host;

	UiTimerTask(LicenseCallback host) {
		this.host = host;
	}

	@Override
	public final void run() {
		this.host.activity.runOnUiThread(new PlayerRefreshRunnable(this));
	}
}
