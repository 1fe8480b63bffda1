/*
 * When the broadcast arrives, it opens MantraActivity with the "Alarm" extra set to true, using a
 * new task because a receiver's context has no activity task of its own.
 */
package com.velrivel.mahamrityunjay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RepeatAlarm extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent mantraIntent = new Intent(context, MantraActivity.class);
		mantraIntent.putExtra("Alarm",true);
		
		mantraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(mantraIntent);
	}
}
