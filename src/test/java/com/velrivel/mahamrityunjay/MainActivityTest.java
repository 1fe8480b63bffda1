/*
 * Robolectric tests for the home screen: its tiles, the navigation drawer, sharing, the more-apps
 * and rate links, and the exit dialog. setUp builds the activity, makes unresolvable starts throw
 * as on a device, and registers fake handler activities; each test then clicks a view and reads
 * the intent the activity started from its shadow. A market handler is installed only inside the
 * tests that need it, so the same click first yields the web address and then the market URI.
 */
package com.velrivel.mahamrityunjay;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void setUp() {
		// The activity is built first because installHandler reaches the package manager through
		// it.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Like a device, starting an activity that nothing handles throws ActivityNotFoundException.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The system's chooser and a browser are there; a market app only where a test installs it.
		installHandler(new IntentFilter(Intent.ACTION_CHOOSER));
		installHandler(viewFilter("http"));
		installHandler(viewFilter("https"));
	}

	private IntentFilter viewFilter(String scheme) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme(scheme);
		return filter;
	}

	private void installHandler(IntentFilter filter) {
		// Naming the handler after the filter's hash code keeps the handlers for separate filters
		// apart; addActivityIfNotPresent leaves an already registered component of the same name
		// in place.
		ComponentName handler = new ComponentName("com.example.handler", "Handler" + filter.hashCode());
		// Implicit intents passed to startActivity only match filters that declare
		// CATEGORY_DEFAULT, so every handler gets it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		packageManager.addActivityIfNotPresent(handler);
		packageManager.addIntentFilterForActivity(handler, filter);
	}

	/**
	 * Returns the next intent the activity started, or null if the click started none;
	 * getNextStartedActivity consumes it, so each call sees only newer starts.
	 */
	private Intent click(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void tilesOpenTheirScreens() {
		assertEquals(MantraActivity.class.getName(), click(R.id.mantrajaap).getComponent().getClassName());
		assertEquals(PoojaActivity.class.getName(), click(R.id.pooja).getComponent().getClassName());

		Intent parichay = click(R.id.parichay);
		assertEquals(FragmentActivity.class.getName(), parichay.getComponent().getClassName());
		assertEquals(1, parichay.getIntExtra("contentType", 0));
		assertEquals("Parichay", parichay.getStringExtra("title"));

		Intent savdhani = click(R.id.savdhani);
		assertEquals(2, savdhani.getIntExtra("contentType", 0));
		assertEquals("Savdhani", savdhani.getStringExtra("title"));
	}

	@Test
	public void moreAppsFallsBackToTheWebPageWithoutAMarketApp() {
		// With no market handler installed, the tile falls back to the Play Store web page.
		Intent web = click(R.id.moreapps);
		assertEquals("http://play.google.com/store/apps/developer?id=ExampleDeveloper", web.getDataString());

		// Installing the market handler changes the result of the same tile, which shows the
		// choice is made at click time.
		installHandler(viewFilter("market"));
		assertEquals("market://search?q=pub:ExampleDeveloper", click(R.id.moreapps).getDataString());
	}

	@Test
	public void shareSendsTheIconThroughTheFileProvider() throws Exception {
		Intent chooser = click(R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Mahamrityunjay Mantra", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));

		// The stream must be a content URI from the app's file provider, backed by
		// images/appicon.jpg in the cache directory.
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.velrivel.mahamrityunjay.fileprovider/images/appicon.jpg", stream.toString());
		assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
		byte[] written = Files.readAllBytes(new File(activity.getCacheDir(), "images/appicon.jpg").toPath());
		// Reading through the content resolver must return exactly the bytes written to the cache
		// file.
		try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
			assertArrayEquals(written, in.readAllBytes());
		}
		// The file must begin with the JPEG start-of-image marker, matching the image/jpeg type.
		assertEquals((byte) 0xFF, written[0]);
		assertEquals((byte) 0xD8, written[1]);
	}

	/**
	 * Finds the toolbar's drawer toggle by its content description; throws
	 * IndexOutOfBoundsException if no such view exists.
	 */
	private View navButton() {
		ArrayList<View> found = new ArrayList<View>();
		activity.findViewById(R.id.toolbar).findViewsWithText(found,
				activity.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(0);
	}

	/**
	 * Scans only the direct children of nav_view, casting each to TextView, and fails with
	 * AssertionError when no title matches.
	 */
	private View drawerItem(String title) {
		ViewGroup nav = (ViewGroup) activity.findViewById(R.id.nav_view);
		for (int i = 0; i < nav.getChildCount(); i++)
			if (((TextView) nav.getChildAt(i)).getText().toString().equals(title))
				return nav.getChildAt(i);
		throw new AssertionError("no drawer item " + title);
	}

	@Test
	public void drawerItemsRunTheirActionsAndBackClosesTheDrawer() {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// The drawer is expected to hold exactly three items.
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.nav_view)).getChildCount());

		navButton().performClick();
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		drawerItem("More apps").performClick();
		assertEquals("http://play.google.com/store/apps/developer?id=ExampleDeveloper",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Picking an item also closes the drawer.
		assertFalse(drawer.isDrawerOpen(Gravity.START));

		// The second pick waits for a loaded interstitial; with none loaded it runs at once.
		navButton().performClick();
		drawerItem("Rate us").performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.velrivel.mahamrityunjay",
				shadowOf(activity).getNextStartedActivity().getDataString());

		drawerItem("Share").performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		navButton().performClick();
		// Back with the drawer open only closes it; no exit dialog may appear.
		activity.onBackPressed();
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Presses back with the drawer closed and expects the "Confirm Exit..." dialog, which it
	 * returns.
	 */
	private AlertDialog exitDialog() {
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm Exit...", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs work the button click posted, such as dismissing the dialog
		// or finishing, before the assertions.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void backAsksBeforeExiting() {
		AlertDialog dialog = exitDialog();
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// The neutral button opens the rate page: the web address while no market handler exists,
		// the market URI after one is installed.
		press(exitDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("https://play.google.com/store/apps/details?id=com.velrivel.mahamrityunjay",
				shadowOf(activity).getNextStartedActivity().getDataString());

		installHandler(viewFilter("market"));
		press(exitDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("market://details?id=com.velrivel.mahamrityunjay",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Only the positive button finishes the activity.
		press(exitDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
