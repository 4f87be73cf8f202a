package com.flurry.android;

/**
 * Stands in for the analytics library's ad style, as the ad view AdView reads it: texts, fonts, colours
 * and sizes of the headline and body, the background image and the image's size and margins.
 */
final class AdStyle {
	String bulletText;	// bulleted headline text
	int backgroundImageId;
	String bulletFont, headlineFont, bodyFont;	// font families
	int bulletTextSize, headlineTextSize, bodyTextSize;
	int bulletTextColor, headlineTextColor, bodyTextColor;
	int imageWidth, imageHeight;
	int imageLeftMargin, imageTopMargin;	// in pixels
	int layoutWidth;	// in pixels
}
