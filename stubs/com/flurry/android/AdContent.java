package com.flurry.android;

/**
 * Stands in for the analytics library's ad content, as the ad view AdView reads it.
 */
final class AdContent {
	String text;
	String headline;
	AdImage image;	// or null
}
