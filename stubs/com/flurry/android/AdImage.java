package com.flurry.android;

/**
 * Stands in for the analytics library's ad image: its encoded data.
 */
final class AdImage {
	byte[] data;
}
