package com.flurry.android;

/**
 * Stands in for the analytics library's ad: the ad view AdView reads its content.
 */
final class Ad {
	AdContent content;
}
