/*
 * Edits one family member's record. The member arrives as JSON in the intent extra "json" and is
 * parsed with Gson into a ChenglieInfo.Cheng, whose name, age, relation and gender prefill the
 * form. Tapping a row opens either a relation list dialog or a date picker, and the radio group
 * keeps genderValue in step with the checked button. Tapping haole copies the form into fields on
 * the main thread and posts them from a worker thread. The handler then finishes the screen on
 * success, shows a toast when the server rejects the save, or shows the network banner when the
 * request throws.
 */
package com.elrovex.activity.zhenhou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.ChenglieInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangeFamilyActivity extends Activity implements
		View.OnClickListener {
	EditText nameEdit;
	LinearLayout birthdayRow;
	TextView relationView;
	TextView tx_center;
	ImageView iv_back, iv_right;
	RadioGroup rad;
	RadioButton rad1, rad2;
	/**
	 * Holds "0" for rad1 or "1" for rad2; it is set only by the radio group listener and is sent
	 * as the gender parameter.
	 */
	String genderValue;
	TextView haole;
	TextView shengri;
	/**
	 * Snapshots of the form, taken on the main thread before the save thread starts, so the worker
	 * reads plain strings instead of views.
	 */
	String nameText, ageText, relationText;
	Gson gson;
	/**
	 * The member being edited, parsed from the intent; its id, not the id stored in preferences,
	 * identifies the record in the save request.
	 */
	ChenglieInfo.Cheng cheng;
	String id;

	private static final int EXCEPYION = 181;

	String result;
	static final int ZHUCENOTOK = 112;
	static final int ZHUCEOK = 111;
	TextView rjia, shezhi;
	LinearLayout relationRow;
	RelativeLayout wifi;
	/**
	 * Created on the main thread, so messages sent from the save thread are handled here, where
	 * views may be touched; wifi is the network-error banner, hidden on both success and failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {



			case ZHUCEOK:// 修改成功

				wifi.setVisibility(View.GONE);
				ChangeFamilyActivity.this.finish();
				break;
			case ZHUCENOTOK:// 失败
				wifi.setVisibility(View.GONE);
				Toast.makeText(ChangeFamilyActivity.this, "失误", Toast.LENGTH_LONG)
						.show();
				break;

			case EXCEPYION:// 异常
				wifi.setVisibility(View.VISIBLE);
				break;

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tianzhong);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// 实例化Gson
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		// The prefill at the end of onCreate dereferences cheng, so the caller must supply this
		// extra.
		String chengyuan = this.getIntent().getStringExtra("json");
		cheng = gson.fromJson(chengyuan, ChenglieInfo.Cheng.class);
		SharedPreferences sh = getSharedPreferences("test",
				Activity.MODE_PRIVATE);
		id = sh.getString("id", "");

		relationRow = (LinearLayout) this.findViewById(R.id.linearguan);
		relationRow.setOnClickListener(this);
		nameEdit = (EditText) this.findViewById(R.id.jiaoshenme);
		birthdayRow = (LinearLayout) this.findViewById(R.id.nianling);
		relationView = (TextView) this.findViewById(R.id.shenmeguanxi);
		rad = (RadioGroup) this.findViewById(R.id.radio);
		rad1 = (RadioButton) this.findViewById(R.id.rad1);
		rad2 = (RadioButton) this.findViewById(R.id.rad2);
		haole = (TextView) this.findViewById(R.id.haole);
		haole.setOnClickListener(this);
		shengri = (TextView) this.findViewById(R.id.shengri);

		// Registered before the setChecked calls at the end of onCreate: checking a button inside
		// a RadioGroup fires this listener, which is how genderValue gets its first value from the
		// member's gender.
		rad.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rad1.getId()) {
					genderValue = String.valueOf(0);
				} else if (checkedId == rad2.getId()) {
					genderValue = String.valueOf(1);
				}

			}
		});
		// Shared by every picker callback, so a chosen date persists in the calendar, though the
		// dialog still opens on year 1990 with the calendar's month and day. Months are zero-based
		// in both the picker and Calendar, so year 1990, monthOfYear 4 and dayOfMonth 9 format as
		// "1990-05-09".
		final Calendar calendar = Calendar.getInstance();
		birthdayRow.setOnClickListener(new View.OnClickListener() { // 选择出生日期

					@Override
					public void onClick(View v) {
						DatePickerDialog datePicker = new DatePickerDialog(
								ChangeFamilyActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										calendar.set(Calendar.YEAR, year);
										calendar.set(Calendar.MONTH, monthOfYear);
										calendar.set(Calendar.DAY_OF_MONTH,
												dayOfMonth);
										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy-MM-dd");
										// 设置文本框显示时间
										shengri.setText(sdf.format(calendar
												.getTime()));
									}
								}, 1990, calendar.get(Calendar.MONTH), 
								calendar.get(Calendar.DAY_OF_MONTH));
						datePicker.show();
					}
				});
		nameEdit.setText(cheng.getName());
		// The stored age is shown as text in the birthday field and is sent back unchanged as
		// "age" unless a new date is picked.
		shengri.setText(cheng.getAge() + "");

		relationView.setText(cheng.getRelation());
		// Gender 0 checks rad1; any other value checks rad2.
		if (cheng.getGender() == 0) {
			rad1.setChecked(true);
		} else {
			rad2.setChecked(true);
		}
		initTitle();

	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		iv_back = (ImageView) this.findViewById(R.id.image_left);
		iv_right = (ImageView) this.findViewById(R.id.image_right);
		tx_center = (TextView) this.findViewById(R.id.title_text);

		iv_back.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tx_center.setText("更改信息");
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(ChangeFamilyActivity.this);
			break;
		// Reload only hides the banner on this screen; it does not repeat the save.
		case R.id.jiazai:
			wifi.setVisibility(View.GONE);
			break;
		case R.id.linearguan:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择关系");
			final String[] guanxi = new String[] { "家人", "亲戚", "朋友", "同事", };
			builder.setItems(guanxi, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped entry, so it always selects one of the four
					// labels.
					relationView.setText(guanxi[which]);
				}

			});
			builder.show();
			break;
		case R.id.haole:// 保存信息
			nameText = nameEdit.getText().toString();
			ageText = shengri.getText().toString();
			relationText = relationView.getText().toString();

			new Thread() {

				@Override
				public void run() {
					super.run();

					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("id", cheng.getId() + ""));
					nvps.add(new BasicNameValuePair("name", nameText));
					nvps.add(new BasicNameValuePair("age", ageText));
					nvps.add(new BasicNameValuePair("gender", genderValue));
					nvps.add(new BasicNameValuePair("relation", relationText));
					try {
						// A blocking network call, which is why it runs off the main thread; if it
						// throws, EXCEPYION shows the banner.
						result = HttpRequest.httprequest(UrlCommon.SHANCHU, nvps);
					} catch (Exception e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
					}

					try {
						JSONObject jo = new JSONObject(result);

						int data = jo.getInt("data");
						// A positive "data" value counts as saved and closes the screen; zero or a
						// negative value shows the failure toast.
						if (data > 0) {
							handler.sendEmptyMessage(ZHUCEOK);
						} else {
							handler.sendEmptyMessage(ZHUCENOTOK);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();

			break;

		}
	}
}
