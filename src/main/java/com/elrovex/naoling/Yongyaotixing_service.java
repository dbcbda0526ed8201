/*
 * Schedules daily alarms for every stored reminder and then stops itself. It reads the "sum"
 * directory, opens each reminder's preference file and sets a wake-up alarm for each filled time
 * slot. Slots SJ1 to SJ4 use the request-code prefixes 110 to 140 joined with the reminder's ID.
 * Every alarm broadcasts to Yongyaoxianglin_BroadcastReceiver.
 */
package com.elrovex.naoling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class Yongyaotixing_service extends Service {

	AlarmManager aManager;
	/**
	 * Built once in onCreate and shared by every PendingIntent; only the request code tells the
	 * alarms apart.
	 */
	Intent intent;
	PendingIntent pi;

	String sumString, idString;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {

		Log.d("d", "create");
		super.onCreate();

		aManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		intent = new Intent(this, Yongyaoxianglin_BroadcastReceiver.class);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		SharedPreferences naozhongsharedPreferences = this
				.getSharedPreferences("naozhongmulu",
						Context.MODE_APPEND);
		sumString = naozhongsharedPreferences.getString("sum", null);

		if (sumString != null) {

			String[] sumStrings = sumString.split(" ");

			for (int i = 0; i < sumStrings.length; i++) {

				SharedPreferences naozhongSharedPreferences = this
						.getSharedPreferences(sumStrings[i],
								Context.MODE_APPEND);
				// A missing ID falls back to "0".
				idString = naozhongSharedPreferences.getString("ID", "0");

				String SJ1 = naozhongSharedPreferences.getString("SJ1", " ");
				// " " is an unused slot (or an absent key); so is "", the first time of a reminder
				// saved before any time was picked.
				if (!SJ1.trim().equals("")) {

					// Times are stored as "hour:minute", so "08:30" splits into hour 8 and minute
					// 30.
					String[] sjStrings = SJ1.split("\\:");
					
					OnSetAlarm(sjStrings[0], sjStrings[1], "110"+idString);

				}

				String SJ2 = naozhongSharedPreferences.getString("SJ2", " ");
				// For SJ2 to SJ4, only the exact value " " counts as an unused slot.
				if (!SJ2.equals(" ")) {

					String[] sjStrings = SJ2.split("\\:");

					OnSetAlarm(sjStrings[0], sjStrings[1],"120"+idString);

				}
				
				String SJ3 = naozhongSharedPreferences.getString("SJ3", " ");
				if (!SJ3.equals(" ")) {

					String[] sjStrings = SJ3.split("\\:");

					OnSetAlarm(sjStrings[0], sjStrings[1],"130"+idString);

				}
				
				String SJ4 = naozhongSharedPreferences.getString("SJ4", " ");
				if (!SJ4.equals(" ")) {

					String[] sjStrings = SJ4.split("\\:");

					OnSetAlarm(sjStrings[0], sjStrings[1],"140"+idString);

				}

			}
		}

		// The alarms outlive the service, because AlarmManager holds them after the service stops.
		stopSelf();
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onDestroy() {// 销毁Service
		super.onDestroy();
	}

	void OnSetAlarm(String hour, String min, String id) {

		int hourOfDay = Integer.valueOf(hour);
		int minute = Integer.valueOf(min);
		int requestCode = Integer.valueOf(id);

		// This is today's date at the given time. If that time has already passed, the first alarm
		// is tomorrow at that time.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (calendar.before(Calendar.getInstance()))
			calendar.add(Calendar.DAY_OF_MONTH, 1);

		// With flags 0, an equal intent and the same request code give back the existing
		// PendingIntent. Setting it again replaces that alarm, so running the service on every
		// return adds no duplicates.
		pi = PendingIntent.getBroadcast(this, requestCode, intent, 0);
		// The alarm repeats about every 24 hours, and the system may shift delivery. For example,
		// at 21:00 a slot of "08:30" first fires at 08:30 the next day.
		aManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), 1000L * 60 * 60 * 24, pi);

	}
}
