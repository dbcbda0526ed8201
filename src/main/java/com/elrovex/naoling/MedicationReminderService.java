/*
 * Posts a medication-time notification each time the service is started, then stops the service.
 * onStartCommand builds a PendingIntent that opens Yongyaotixing_Activity and sets sound,
 * vibration, lights and flags on a plain Notification. It copies those settings into a
 * notification made by Notification.Builder, posts it under the fixed ID 1 and calls stopSelf.
 * Because the ID never changes, a later start replaces the shown reminder instead of adding a
 * second one.
 */
package com.elrovex.naoling;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elrovex.clinic.R;

//用药提醒服务
public class MedicationReminderService extends Service {  
	NotificationManager notificationManager ;
	PendingIntent contentIntent;
	Notification baseNF;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}  
	  
	@Override  
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent listIntent=new Intent(this, Yongyaotixing_Activity.class);
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);// 获取系统
		contentIntent = PendingIntent.getActivity(this, 0, listIntent, 0); 
	        baseNF = new Notification();  
	        
	        baseNF.icon = R.drawable.yongyaotixingjian;  
	        baseNF.tickerText = "You clicked BaseNF!";  
	        baseNF.defaults |= Notification.DEFAULT_SOUND;//声音提示  
	        baseNF.defaults |= Notification.DEFAULT_VIBRATE;//震动提示  
	        baseNF.defaults |= Notification.DEFAULT_LIGHTS;  
	        baseNF.flags |= Notification.FLAG_INSISTENT;  
	        baseNF.flags |= Notification.FLAG_AUTO_CANCEL;   
	        baseNF.flags |= Notification.FLAG_NO_CLEAR;  
	          
	        Notification built = new Notification.Builder(this).setSmallIcon(baseNF.icon).setTicker(baseNF.tickerText)
	        		.setDefaults(baseNF.defaults).setContentTitle("用药提醒").setContentText("乐安温馨提示，用药时间已到")
	        		.setContentIntent(contentIntent).build();
	        // Notification.Builder has no setters for these flags, so the insistent, auto-cancel
	        // and no-clear bits collected on baseNF are merged into the built notification here;
	        // without this line they would be lost.
	        built.flags |= baseNF.flags;
	        baseNF = built;
	        notificationManager.notify(1, baseNF);
	        // The notification stays after the service stops itself, so no restart posts it again.
	        stopSelf();
	        return super.onStartCommand(intent, flags, startId);
	}  
	@Override  
	public void onDestroy() {  
	   
	        super.onDestroy();  
	    }  
	
}
