package com.flurry.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The ad view builds its image, headline and body once, and keeps its background when the style's image is bad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdViewTest {

	@Test
	public void modeTwoBuildsEachChildOnceAndAnUndecodableBackgroundIsSkipped() {
		AdImage background = new AdImage();
		background.data = new byte[] {1, 2, 3};
		Ad ad = new Ad();
		ad.content = new AdContent();
		ad.content.headline = "headline";
		AdLayoutOptions options = new AdLayoutOptions();
		options.style = new AdStyle();
		options.style.bulletText = "bullet";

		AdView view = new AdView(RuntimeEnvironment.getApplication(), imageId -> background, ad, options, 2, false);
		assertEquals(4, view.getChildCount());
		assertNull(view.getBackground());
	}
}
