/*
 * Stand-in for the design library's TabLayout, which no reachable registry serves. It shows one tab
 * per page of the pager, titled by the adapter's getPageTitle; a tap on a tab selects its page and
 * marks the tab with the indicator colour. It sets no page change listener, so the pager keeps the
 * one its activity sets.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends HorizontalScrollView {

	public static final int MODE_SCROLLABLE = 0;
	public static final int MODE_FIXED = 1;
	public static final int GRAVITY_FILL = 0;

	private final LinearLayout strip;
	private int tabMode = MODE_FIXED;
	private int tabGravity = GRAVITY_FILL;
	private int indicatorColor = Color.WHITE;
	private ViewPager viewPager;

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		strip = new LinearLayout(context);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setupWithViewPager(ViewPager pager) {
		viewPager = pager;
		strip.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setTextColor(Color.WHITE);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 24, 24, 24);
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
					updateTabs();
				}
			});
			strip.addView(tab);
		}
		updateTabs();
	}

	public void setTabGravity(int gravity) {
		tabGravity = gravity;
		updateTabs();
	}

	public void setTabMode(int mode) {
		tabMode = mode;
		updateTabs();
	}

	public void setSelectedTabIndicatorColor(int color) {
		indicatorColor = color;
		updateTabs();
	}

	private void updateTabs() {
		float weight = tabMode == MODE_FIXED && tabGravity == GRAVITY_FILL ? 1 : 0;
		// Swipes don't update this, unlike the real TabLayout; only taps and setters do.
		int selected = viewPager == null ? -1 : viewPager.getCurrentItem();
		for (int i = 0; i < strip.getChildCount(); i++) {
			View tab = strip.getChildAt(i);
			tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, weight));
			tab.setSelected(i == selected);
			// Tints the tab instead of drawing the real underline indicator.
			tab.setBackgroundColor(i == selected ? (indicatorColor & 0x00FFFFFF) | 0x60000000 : Color.TRANSPARENT);
		}
	}
}
