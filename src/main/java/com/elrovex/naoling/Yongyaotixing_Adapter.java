/*
 * Binds the reminder maps to list rows and handles touches on each row itself. A tap opens the
 * detail screen with all of that row's fields. A leftward swipe plays a slide-out animation and
 * then deletes the reminder: it cancels its four alarm slots, removes its entry from "sum" and
 * removes its map from the list. That list is the one the activity fills, so both classes see the
 * same rows.
 */
package com.elrovex.naoling;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrovex.clinic.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Yongyaotixing_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	Context mcontext;
	/**
	 * X of the last ACTION_DOWN, reset to -1 on ACTION_UP. It is one field shared by every row,
	 * which works because only one gesture is tracked at a time.
	 */
	private float positionX = -1;
	/**
	 * Built once in the constructor, so every row's form layout is exactly the screen width in
	 * pixels.
	 */
	private LinearLayout.LayoutParams mParams;
	private int mScreenWidth;

	ArrayList<HashMap<String, Object>> mlistItem;

	public Yongyaotixing_Adapter(Context context,
			ArrayList<HashMap<String, Object>> listItem) {
		this.mcontext = context;
		mInflater = LayoutInflater.from(context);
		this.mlistItem = listItem;

		// The context must be an Activity, because the cast is needed to reach its window manager.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		mParams = new LinearLayout.LayoutParams(mScreenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return mlistItem.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// A new row is inflated and its views are looked up once, then kept in a ViewHolder tag
		// that recycled rows reuse.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(
					R.layout.yongyaotixingxiangqingitemlayout, null);
			viewHolder.yongyaotixing_biaodanLayout = (LinearLayout) convertView;

			viewHolder.yongyaotixing_biaodanLayout = (LinearLayout) convertView
					.findViewById(R.id.yongyaotixing_biaodanlayout);
			viewHolder.yongyaotixing_biaodanLayout.setLayoutParams(mParams);
			viewHolder.yongYaoTixing_BZ = (TextView) convertView
					.findViewById(R.id.yongyaotixing_beizhu);
			viewHolder.yongYaoTixing_DJS = (TextView) convertView
					.findViewById(R.id.yongyaotixing_djs);
			viewHolder.yongYaoTixing_SJMC = (TextView) convertView
					.findViewById(R.id.yongyaotixing_sjmc);
			viewHolder.yongYaoTixing_XM = (TextView) convertView
					.findViewById(R.id.yongyaotixing_xingming);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.position = position;
		// The row shows the remark, the first time slot SJ1, SJMC and XM. The casts hold because
		// getData stores only strings.
		viewHolder.yongYaoTixing_BZ.setText((String) mlistItem.get(position)
				.get("BZ"));

		viewHolder.yongYaoTixing_DJS.setText((String) mlistItem.get(position)
				.get("SJ1"));

		viewHolder.yongYaoTixing_SJMC.setText((String) mlistItem.get(position)
				.get("SJMC"));
		viewHolder.yongYaoTixing_XM.setText((String) mlistItem.get(position)
				.get("XM"));
		// A fresh listener is set on every bind and captures the current position, so a recycled
		// row acts on the item it now shows.
		viewHolder.yongyaotixing_biaodanLayout
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:

							positionX = event.getX();

							break;
						case MotionEvent.ACTION_MOVE:

							// Moving more than 100 px left of the down point starts a delete. For
							// example, a down at x=400 and a move at x=290 gives a difference of
							// 110.
							if ((positionX - event.getX()) > 100) {

								leftMoveEvent(v, position);

							} else {

								event.getX();
							}
							break;
						case MotionEvent.ACTION_UP:

							// An up within 50 px of the down point, in either direction, counts as
							// a tap. For example, a down at 200 and an up at 230 gives -30.
							if (((positionX - event.getX()) < 50)
									&& ((positionX - event.getX()) > -50)) {

								clickMoveEvent(v, position);
							}

							positionX = -1;

							break;
						}

						// Returning true claims the gesture, so this listener keeps getting the
						// MOVE and UP events that follow.
						return true;
					}
				});

		return convertView;
	}

	/**
	 * 单击方法，启动item明细item详情页面
	 * 
	 * @param v
	 * @param position
	 */
	private void clickMoveEvent(View v, int position) {

		// Every field is sent as a string with stype true, which marks an existing reminder for
		// the detail screen.
		Intent intent = new Intent(mcontext, Yongyaoxiangqing_Activity.class);
		intent.putExtra("stype", true);

		intent.putExtra("ID", mlistItem.get(position).get("ID").toString());
		intent.putExtra("XM", mlistItem.get(position).get("XM").toString());
		intent.putExtra("SJMC", mlistItem.get(position).get("SJMC").toString());
		intent.putExtra("KSSJ", mlistItem.get(position).get("KSSJ").toString());
		intent.putExtra("LC", mlistItem.get(position).get("LC").toString());
		intent.putExtra("BZ", mlistItem.get(position).get("BZ").toString());
		intent.putExtra("CS", mlistItem.get(position).get("CS").toString());
		intent.putExtra("SJ1", mlistItem.get(position).get("SJ1").toString());
		intent.putExtra("SJ2", mlistItem.get(position).get("SJ2").toString());
		intent.putExtra("SJ3", mlistItem.get(position).get("SJ3").toString());
		intent.putExtra("SJ4", mlistItem.get(position).get("SJ4").toString());
		mcontext.startActivity(intent);

	}

	/**
	 * 布局向左滑动完毕的动画，
	 * 
	 * @param item
	 */
	private void leftMoveEvent(View item, final int position) {
		// Deletion waits for onAnimationEnd, so the row slides out before the data changes.
		Animation animation = AnimationUtils.loadAnimation(mcontext,
				R.anim.delete_to_left);
		animation.setAnimationListener(new Animation.AnimationListener() {

			/**
			 * 动画开始时的调用方法
			 */
			@Override
			public void onAnimationStart(Animation animation) {

			}

			/**
			 * 动画重复时调用的方法
			 */
			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			/**
			 * 动画结束时调用的方法
			 */
			@Override
			public void onAnimationEnd(Animation animation) {

				SharedPreferences sharedPreferences = mcontext
						.getSharedPreferences("naozhongmulu",
								Context.MODE_APPEND);
				SharedPreferences.Editor editor = sharedPreferences.edit();

				// A row exists only because "sum" was present when the list was loaded.
				String[] sumStrings = sharedPreferences.getString("sum", null)
						.split(" ");// 取出来的值

				// The ID is used twice: to build the alarm request codes and, as a string, to find
				// its entry in "sum".
				int id = Integer.valueOf(mlistItem.get(position).get("ID")
						.toString());

				AlarmManager aManager = (AlarmManager) mcontext
						.getSystemService(mcontext.ALARM_SERVICE);
				Intent intent = new Intent(mcontext,
						Yongyaoxianglin_BroadcastReceiver.class);
				// Request codes are "110", "120", "130" and "140" joined with the ID, one per slot
				// SJ1 to SJ4, as Yongyaotixing_service sets them. For example, ID 12 gives 11012 to
				// 14012. A cancel only hits an alarm set with the same request code and an equal intent.
				aManager.cancel(PendingIntent.getBroadcast(mcontext, Integer.valueOf("110" + id),
						intent, PendingIntent.FLAG_CANCEL_CURRENT));
				aManager.cancel(PendingIntent.getBroadcast(mcontext, Integer.valueOf("120" + id),
						intent, PendingIntent.FLAG_CANCEL_CURRENT));
				aManager.cancel(PendingIntent.getBroadcast(mcontext, Integer.valueOf("130" + id),
						intent, PendingIntent.FLAG_CANCEL_CURRENT));
				aManager.cancel(PendingIntent.getBroadcast(mcontext, Integer.valueOf("140" + id),
						intent, PendingIntent.FLAG_CANCEL_CURRENT));

				// The other IDs, in their order.
				String sum = null;
				// For example, sum "3 7 9" with ID 7 becomes "3 9".
				for (int j = 0; j < sumStrings.length; j++) {
					if (!sumStrings[j].equals(String.valueOf(id))) {
						sum = sum == null ? sumStrings[j] : sum + " " + sumStrings[j];
					}
				}

				// Storing null removes the "sum" key. That happens when the last reminder goes, and
				// the activity then lists nothing.
				editor.putString("sum", sum);
				editor.commit();
				// This removes the map from the list shared with the activity, and the notify call
				// then redraws the rows without it.
				mlistItem.remove(position);

				Yongyaotixing_Adapter.this.notifyDataSetChanged();

			}

		});
		item.startAnimation(animation);

	}

	/**
	 * Caches the row's views so that getView finds them only once per inflated row.
	 */
	public class ViewHolder {
		private int position;
		public TextView yongYaoTixing_XM;
		public TextView yongYaoTixing_SJMC;
		public TextView yongYaoTixing_DJS;
		public TextView yongYaoTixing_BZ;
		public LinearLayout yongyaotixing_biaodanLayout;

	}

	/**
	 * Replaces the list reference. After this, the activity's in-place clear and refill reach the
	 * adapter only if the same list was passed in.
	 */
	public void setlist(ArrayList<HashMap<String, Object>> data) {
		this.mlistItem = data;
	}

}
