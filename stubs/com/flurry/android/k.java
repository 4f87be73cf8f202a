package com.flurry.android;

/**
 * Stands in for the analytics library's ad: the ad view z reads its content.
 */
final class k {
	q b;
}
