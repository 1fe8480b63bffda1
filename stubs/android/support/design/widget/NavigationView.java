/*
 * Stand-in for the design library's NavigationView, which no reachable registry serves. It lists
 * the items of the menu resource named by its app:menu attribute, one row each, and a tap on a row
 * calls the listener with that item.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends LinearLayout {

	public interface OnNavigationItemSelectedListener {
		boolean onNavigationItemSelected(MenuItem item);
	}

	private OnNavigationItemSelectedListener listener;

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int menuRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "menu", 0);
		if (menuRes == 0)
			return;
		Menu menu = new PopupMenu(context, this).getMenu();
		new MenuInflater(context).inflate(menuRes, menu);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			TextView row = new TextView(context);
			row.setText(item.getTitle());
			row.setTextSize(18);
			row.setPadding(32, 32, 32, 32);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The result is ignored; the real view marks the item checked when it returns
					// true.
					if (listener != null)
						listener.onNavigationItemSelected(item);
				}
			});
			addView(row);
		}
	}

	public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
		this.listener = listener;
	}
}
