/*
 * Stand-in for the support-v4 DrawerLayout, which no reachable registry serves. The child whose
 * layout_gravity is start is the drawer: it is hidden until openDrawer shows it over the content.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows and hides the drawer at once by switching its visibility, with no slide, swipe or scrim,
 * unlike the library's animated DrawerLayout.
 */
public class DrawerLayout extends FrameLayout {

	public interface DrawerListener {
		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);
	}

	private DrawerListener listener;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View drawer = findDrawer(Gravity.START);
		if (drawer != null)
			drawer.setVisibility(GONE);
	}

	public void setDrawerListener(DrawerListener listener) {
		this.listener = listener;
	}

	public boolean isDrawerOpen(int gravity) {
		View drawer = findDrawer(gravity);
		return drawer != null && drawer.getVisibility() == VISIBLE;
	}

	public void openDrawer(int gravity) {
		View drawer = findDrawer(gravity);
		// A missing drawer is ignored here, while the library throws IllegalArgumentException.
		if (drawer == null || drawer.getVisibility() == VISIBLE)
			return;
		drawer.setVisibility(VISIBLE);
		drawer.bringToFront();
		if (listener != null)
			listener.onDrawerOpened(drawer);
	}

	public void closeDrawer(int gravity) {
		View drawer = findDrawer(gravity);
		if (drawer == null || drawer.getVisibility() != VISIBLE)
			return;
		drawer.setVisibility(GONE);
		if (listener != null)
			listener.onDrawerClosed(drawer);
	}

	private View findDrawer(int gravity) {
		for (int i = 0; i < getChildCount(); i++) {
			if (isDrawer(getChildAt(i), gravity))
				return getChildAt(i);
		}
		return null;
	}

	private boolean isDrawer(View child, int gravity) {
		int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
		int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
		return childGravity != -1 && (Gravity.getAbsoluteGravity(childGravity, getLayoutDirection())
				& Gravity.HORIZONTAL_GRAVITY_MASK) == (absolute & Gravity.HORIZONTAL_GRAVITY_MASK);
	}
}
