/*
 * Stand-in for the appcompat-v7 AppCompatActivity, which no reachable registry serves. It keeps the
 * members this app calls and hands the action bar on to the framework's own.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

	/**
	 * Returns the framework ActionBar, not appcompat's.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}
}
