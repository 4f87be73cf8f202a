package com.flurry.android;

/**
 * Stands in for the analytics library's ad callback: the ad view z asks it for the ad images it holds.
 */
interface p {
	// the image with the given id, or null when there is none
	a a(int imageId);
}
