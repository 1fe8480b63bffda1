/*
 * Stand-in for the newer support-v4 ContextCompat, which no reachable registry serves: the
 * framework's Context does the work.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	public static int getColor(Context context, int id) {
		// Needs API 23; the real ContextCompat also supports older versions.
		return context.getColor(id);
	}
}
