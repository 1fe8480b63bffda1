/*
 * Stand-in for the appcompat-v7 ActionBarDrawerToggle, which no reachable registry serves. syncState
 * puts a navigation button on the toolbar that opens the drawer, or closes it when it is open.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

/**
 * Uses a framework list icon, not the library's animated arrow, and syncState sets the open
 * description even when the drawer is already open.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final Activity activity;
	private final DrawerLayout drawerLayout;
	private final Toolbar toolbar;
	private final int openDrawerContentDescRes;
	private final int closeDrawerContentDescRes;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.toolbar = toolbar;
		this.openDrawerContentDescRes = openDrawerContentDescRes;
		this.closeDrawerContentDescRes = closeDrawerContentDescRes;
	}

	public void onDrawerOpened(View drawerView) {
		toolbar.setNavigationContentDescription(activity.getString(closeDrawerContentDescRes));
	}

	public void onDrawerClosed(View drawerView) {
		toolbar.setNavigationContentDescription(activity.getString(openDrawerContentDescRes));
	}

	public void syncState() {
		toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
		toolbar.setNavigationContentDescription(activity.getString(openDrawerContentDescRes));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(Gravity.START))
					drawerLayout.closeDrawer(Gravity.START);
				else
					drawerLayout.openDrawer(Gravity.START);
			}
		});
	}
}
