/*
 * Robolectric tests that launch FragmentActivity with a title and a contentType extra, then check
 * its action-bar title, its two language tabs and the text on each tab's page. checkScreen carries
 * the whole flow: it builds the intent, runs the activity through setup, reads the custom title
 * view, then looks up each page's fragment by its pager tag. The two tests differ only in the
 * extras and the phrases each page must contain.
 */
package com.velrivel.mahamrityunjay;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentActivityTest {

	/**
	 * Pages are found by the "android:switcher:<container id>:<position>" tag that
	 * FragmentPagerAdapter gives its fragments; if that page is not attached yet,
	 * findFragmentByTag returns null and this throws NullPointerException.
	 */
	private static TextView page(FragmentActivity activity, int position) {
		return (TextView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.container + ":" + position)
				.getView().findViewById(R.id.aartiText);
	}

	private static void checkScreen(String title, int contentType, String hindiHint, String englishHint) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("contentType", contentType);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();

		TextView titleView = (TextView) activity.getActionBar().getCustomView()
				.findViewById(R.id.textViewActionBarTitle);
		assertEquals(title, titleView.getText().toString());

		// The tab layout's first child holds the tab views, so its children are the tabs in order,
		// Hindi at index 0.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("हिंदी", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("English", ((TextView) tabs.getChildAt(1)).getText().toString());

		TextView hindi = page(activity, 0);
		assertTrue(hindi.getText().toString().contains(hindiHint));
		// The Hindi page must use a typeface other than the default one.
		assertNotEquals(Typeface.DEFAULT, hindi.getTypeface());

		// Selecting the English tab moves the pager to page 1 before that page is read.
		tabs.getChildAt(1).performClick();
		TextView english = page(activity, 1);
		assertTrue(english.getText().toString().contains(englishHint));
		// Hindi text is expected to be drawn larger than the English text.
		assertTrue(hindi.getTextSize() > english.getTextSize());
	}

	@Test
	public void parichayShowsBothLanguages() {
		checkScreen("Parichay", 1, "महामृत्युंजय", "hymn in praise of Lord Shiva");
	}

	@Test
	public void savdhaniShowsBothLanguages() {
		checkScreen("Savdhani", 2, "स्नान", "Bathe and wear clean clothes");
	}
}
