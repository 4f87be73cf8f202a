package com.flurry.android;

/**
 * Stands in for the analytics library's ad content, as the ad view z reads it.
 */
final class q {
	String c;	// text
	String d;	// headline
	a h;		// image, or null
}
