/*
 * Tests that Splash, left alone, ends its loadingThread by starting MainActivity, whose home
 * screen has all six tiles, and that pressing back before the thread ends stops it from starting
 * anything.
 */
package com.velrivel.mahamrityunjay;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashLeftAloneOpensHomeWithSixTiles() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Joining blocks until the splash thread has finished, so its activity start is recorded
		// before it is read.
		splash.loadingThread.join();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		int[] tiles = { R.id.mantrajaap, R.id.pooja, R.id.parichay, R.id.savdhani, R.id.moreapps, R.id.share };
		for (int tile : tiles)
			assertNotNull(home.findViewById(tile));
	}

	@Test
	public void backOnSplashStopsIt() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Back is pressed before the thread is joined, so the thread must end without starting
		// MainActivity.
		splash.onBackPressed();
		splash.loadingThread.join();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
