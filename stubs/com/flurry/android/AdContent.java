package com.flurry.android;

/**
 * Stands in for the analytics library's ad content, as the ad view AdView reads it.
 */
final class AdContent {
	String c;	// text
	String d;	// headline
	AdImage h;		// image, or null
}
