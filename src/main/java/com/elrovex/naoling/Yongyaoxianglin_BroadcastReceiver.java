/*
 * Each alarm broadcast starts MedicationReminderService; the broadcast intent's extras are not
 * passed on.
 */
package com.elrovex.naoling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Yongyaoxianglin_BroadcastReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent newintent = new Intent(context, MedicationReminderService.class);
        context.startService(newintent);
	}

}
