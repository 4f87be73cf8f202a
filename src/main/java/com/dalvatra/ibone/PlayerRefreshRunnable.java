/*
 * Each time it runs, it calls pauseIfNeeded on the player controller reached through the timer
 * task's host activity.
 */
package com.dalvatra.ibone;

final class PlayerRefreshRunnable implements Runnable {
	
	private UiTimerTask holder;
	
	PlayerRefreshRunnable(UiTimerTask holder) {
		this.holder = holder;
	}
	
	public final void run() {
		this.holder.host.activity.playerController.pauseIfNeeded();
	}
}
