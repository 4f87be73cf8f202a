/*
 * Runnable, meant to run on its own thread, that calls host.checkLicense once after a random
 * delay. The constructor picks a timeout of 7000 plus 0 to 14999 ms. run then sleeps in 1148 ms
 * ticks until the elapsed total passes that timeout. For example, with a 10000 ms timeout, the
 * check fires on the ninth tick (10332 ms). After firing, the loop keeps ticking until
 * interrupted.
 */
package com.dalvatra.ibone;

import java.util.Random;

/**
 * Simple timer class that runs the licence check once after a
 * randomized delay.
 *
 */
public final class IdleTimer implements Runnable  {

    private int timeoutMs;
    private int tickMs;
    private int elapsedMs;
    private boolean stopped;
    private boolean fired;
    private iBone host;

    public IdleTimer(iBone host) {
    	this.host = host;
    	this.fired = false;
    	this.stopped = false;
    	this.timeoutMs = 7000;
    	this.tickMs = 1148;
        elapsedMs = 0;
        this.stopped = false;
        this.fired = false;
        Random rnd = new Random();
        timeoutMs = timeoutMs + rnd.nextInt(15000);
        String dummy = "" + timeoutMs;
    }

    @Override
    public final void run() {
        while (!stopped) {
            try {
                Thread.currentThread().sleep(tickMs);
            } catch (InterruptedException e) {
                // After an interrupt, this pass still adds a tick and may fire before the loop
                // exits.
                stopped = true;
            }
        	elapsedMs += tickMs;
        	if (elapsedMs > timeoutMs) {
        		if (!fired) {
	        		host.checkLicense();
	        		fired = true;
        		}
        		// The counter restarts after each timeout, while fired keeps the check from
        		// repeating.
        		elapsedMs = 0;
        	}
        	if (elapsedMs + tickMs >= Integer.MAX_VALUE) {
        		stopped = true;
        	}
        }
    }
}
