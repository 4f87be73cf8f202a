package com.flurry.android;

/**
 * Stands in for the analytics library's ad layout options; the ad view AdView reads their style.
 */
final class AdLayoutOptions {
	AdStyle style;
}
