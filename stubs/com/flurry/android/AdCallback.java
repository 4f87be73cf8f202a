package com.flurry.android;

/**
 * Stands in for the analytics library's ad callback: the ad view AdView asks it for the ad images it holds.
 */
interface AdCallback {
	// the image with the given id, or null when there is none
	AdImage getImage(int imageId);
}
