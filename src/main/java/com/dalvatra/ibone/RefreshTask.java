/*
 * Runnable that tells the player controller, reached through holder.owner.bone, to pause if
 * needed.
 */
package com.dalvatra.ibone;

final class RefreshTask implements Runnable {
	private UiRefreshTask holder;

	RefreshTask(UiRefreshTask holder) {
		this.holder = holder;
	}

	@Override
	public final void run() {
		this.holder.owner.bone.playerController.pauseIfNeeded();
	}
}
