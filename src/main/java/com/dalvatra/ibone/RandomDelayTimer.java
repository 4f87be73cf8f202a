/*
 * Runnable that waits a random 3000 to 5999 ms, calls checkDebuggable on the activity once, then
 * keeps sleeping for that same period on each pass until its thread is interrupted.
 */
package com.dalvatra.ibone;

import java.util.Random;

public final class RandomDelayTimer implements Runnable {
	
	private iBone bone;
	private boolean stopped;
	private int initialDelay;
	private int delayMillis;
	private int elapsedMillis;
	private boolean triggered;
	
	public RandomDelayTimer(iBone activity) {
		bone = activity;
		triggered = false;
		stopped = false;
		initialDelay = 3000;
		delayMillis = initialDelay;
		elapsedMillis = 0;
		triggered = false;
		stopped = false;
		
		// nextInt(3000) gives 0..2999, so delayMillis ends up between 3000 and 5999 and stays
		// fixed for this instance.
		delayMillis += new Random().nextInt(3000);
	}

	@Override
	public final void run() {
		while(!stopped) {
			try {
				Thread.currentThread().sleep(delayMillis);
			} catch (InterruptedException ex) {
				// The current pass still completes after an interrupt, so the check can still run
				// before the loop exits.
				stopped = true;
			}
			
			elapsedMillis += delayMillis;
			
			if (elapsedMillis >= delayMillis) {
				// triggered limits checkDebuggable to one call per timer.
				if (!triggered) {
					bone.checkDebuggable();
					triggered = true;
				}
				elapsedMillis = 0;
			}
			
			if (elapsedMillis + delayMillis >= Integer.MAX_VALUE) {
				stopped = true;
			}
		}
	}
}
