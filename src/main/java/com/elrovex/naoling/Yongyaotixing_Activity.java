/*
 * Shows the stored medication reminders as a list and lets the user add one or go back. The
 * "naozhongmulu" preferences hold a "sum" string of space-separated entries; each entry names a
 * preference file for one reminder, and the adapter matches entries against that reminder's ID.
 * getData turns each file into a map and appends it to listItem, the same list the adapter
 * displays. On each return to the screen the list is rebuilt in place and Yongyaotixing_service is
 * started, so alarms are scheduled from the current stored data.
 */
package com.elrovex.naoling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovex.clinic.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Yongyaotixing_Activity extends Activity {

	TextView tianjia;
	ImageView titleRight_zengjianaozhongImageView, titleLeft_fanhui;
	SharedPreferences sharedPreferences;
	/**
	 * Raw "sum" string from the last getData call; it is null when the key is absent, and then no
	 * rows are built.
	 */
	String sum;
	/**
	 * One map per reminder with keys ID, XM, SJMC, KSSJ, LC, BZ, CS and SJ1 to SJ4. The adapter
	 * holds this same instance, so clearing and refilling it in place is what updates the screen.
	 */
	ArrayList<HashMap<String, Object>> listItem;

	ListView yongyaoListView;
	Yongyaotixing_Adapter yongyaotixingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yongyaotixing1);

		init();

	}

	@Override
	protected void onRestart() {

		super.onRestart();

		// getData appends to the list, so the list must be emptied first. Without this, every
		// return to the screen would repeat all rows.
		clearData(listItem);

		getData(listItem);

		yongyaotixingAdapter.notifyDataSetChanged();

		// Scheduling runs after the reload, so reminders added in the detail screen get their
		// alarms once the user comes back.
		Intent intent = new Intent(Yongyaotixing_Activity.this,
				Yongyaotixing_service.class);
		startService(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops MedicationReminderService, the service that
		// Yongyaoxianglin_BroadcastReceiver starts when an alarm fires.
		Intent serviceIntent = new Intent(Yongyaotixing_Activity.this,
				MedicationReminderService.class);

		stopService(serviceIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void init() {

		tianjia = (TextView) findViewById(R.id.jia);
		sharedPreferences = getSharedPreferences("naozhongmulu",
				Context.MODE_APPEND);

		titleRight_zengjianaozhongImageView = (ImageView) findViewById(R.id.image_right);
		titleLeft_fanhui = (ImageView) findViewById(R.id.image_left);

		// The right title icon is hidden, and the left one becomes the back button, which only
		// finishes this activity.
		titleRight_zengjianaozhongImageView.setVisibility(View.GONE);
		titleLeft_fanhui.setImageResource(R.drawable.fanhui);

		tianjia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Yongyaotixing_Activity.this,
						Yongyaoxiangqing_Activity.class);
				// stype false opens the detail screen for a new reminder; the adapter sends true
				// plus every field to open an existing one.
				intent.putExtra("stype", false);
				startActivity(intent);
			}
		});

		titleLeft_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Yongyaotixing_Activity.this.finish();
			}
		});
		// 声明展示数据的
		listItem = new ArrayList<HashMap<String, Object>>();

		yongyaoListView = (ListView) findViewById(R.id.tixing_listView);
		// getData returns the same listItem it fills, so the adapter and this activity share one
		// list.
		yongyaotixingAdapter = new Yongyaotixing_Adapter(
				Yongyaotixing_Activity.this, getData(listItem));
		yongyaoListView.setAdapter(yongyaotixingAdapter);

	}

	/**
	 * Appends to the given list without clearing it and returns that same list. For example, sum
	 * "3 7" appends two maps, read from preference files "3" and "7" in that order.
	 */
	public ArrayList<HashMap<String, Object>> getData(
			ArrayList<HashMap<String, Object>> listItem) {
		ArrayList<HashMap<String, Object>> mlistItem = listItem;
		sum = sharedPreferences.getString("sum", null);
		// 取得目录数组

		if (sum != null) {

			String[] sumStrArray = sum.split(" ");

			// 遍历目录，将每个闹钟的数据放入mlistItem中
			for (int i = 0; i < sumStrArray.length; i++) {

				SharedPreferences naozhongsharedPreferences = this
						.getSharedPreferences(sumStrArray[i],
								Context.MODE_APPEND);

				HashMap<String, Object> map = new HashMap<String, Object>();
				// Any missing key falls back to a default: ID "100", CS "0", and the times "11:11"
				// to "14:44". The adapter parses ID as an integer when a row is deleted.
				map.put("ID",
						naozhongsharedPreferences.getString("ID", "100"));
				map.put("XM",
						naozhongsharedPreferences.getString("XM", "\ufffd\ufffd\ufffd\ufffd"));

				map.put("SJMC", naozhongsharedPreferences.getString("SJMC",
						"\ufffd\u00bc\ufffd\ufffd\ufffd\ufffd\ufffd"));
				map.put("KSSJ", naozhongsharedPreferences.getString("KSSJ",
						"\ufffd\ufffd\u02bc\u02b1\ufffd\ufffd"));

				map.put("LC", naozhongsharedPreferences.getString("LC", "\ufffd\u01b3\ufffd"));
				map.put("BZ", naozhongsharedPreferences.getString("BZ", "\ufffd\ufffd\u05e2\ufffd\ufffd\ufffd\ufffd"));
				map.put("CS", naozhongsharedPreferences.getString("CS", "0"));
				map.put("SJ1",
						naozhongsharedPreferences.getString("SJ1", "11:11"));

				map.put("SJ2",
						naozhongsharedPreferences.getString("SJ2", "12:22"));

				map.put("SJ3",
						naozhongsharedPreferences.getString("SJ3", "13:33"));

				map.put("SJ4",
						naozhongsharedPreferences.getString("SJ4", "14:44"));

				// Row order follows the order of the entries in sum.
				mlistItem.add(map);
			}
		}

		return mlistItem;
	}

	private void clearData(ArrayList<HashMap<String, Object>> listItem) {

		listItem.clear();

	}

}
