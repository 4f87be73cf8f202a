package com.flurry.android;

/**
 * Stands in for the analytics library's ad layout options; the ad view z reads their style.
 */
final class x {
	v d;
}
