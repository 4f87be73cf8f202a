package com.flurry.android;

/**
 * Stands in for the analytics library's ad style, as the ad view AdView reads it: texts, fonts, colours
 * and sizes of the headline and body, the background image and the image's size and margins.
 */
final class AdStyle {
	String b;		// bulleted headline text
	int c;			// background image id
	String d, g, j;	// font families: bulleted headline, headline, body
	int e, h, k;	// text sizes: bulleted headline, headline, body
	int f, i, l;	// text colours: bulleted headline, headline, body
	int m, n;		// image width and height
	int o, p;		// image's left and top margins in pixels
	int q;			// layout width in pixels
}
