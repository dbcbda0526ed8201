/*
 * Collects a new person's name, gender, birthday and relation, posts them with the stored user id
 * to a server endpoint, and closes the screen on success. onCreate reads the user id from the
 * "test" preferences and wires the network overlay buttons, the title bar and the form rows. The
 * radio group sets gender, a date picker sets the birthday text and a list dialog sets the
 * relation text. The submit click copies these values into fields and hands them to a worker
 * thread. That thread reports back through the handler with one of three message codes, which hide
 * or show the overlay, finish the activity or show a toast.
 */
package com.elrovex.activity.jiankang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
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
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TianjiazhongActivity extends Activity implements View.OnClickListener {
	ImageView iv_back;
	/**
	 * Form values are copied from the views on the UI thread just before the submit thread reads
	 * them.
	 */
	String birthday;
	String personName;
	String relation;
	/**
	 * Holds "0" or "1" from the radio group. It stays null until a button is checked and is sent
	 * as it is.
	 */
	String gender;
	Gson gson;
	LinearLayout relationRow;
	String result;
	EditText nameEdit;
	LinearLayout birthdayRow;
	TextView relationView;
	RadioGroup rad;
	RelativeLayout wifi;
	TextView tx_center;
	TextView shezhi, haole, rjia;
	/**
	 * Codes posted from the submit thread to the handler. They must stay distinct because
	 * handleMessage switches on them.
	 */
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;

	private static final int EXCEPYION = 0xB5;
	ImageView iv_right;
	RadioButton rad1, rad2;
	TextView shengri;
	/**
	 * Logged-in user id from preferences, an empty string when none is stored, sent as the userId
	 * parameter.
	 */
	String id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tianzhong);
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		id = sharedPreferences.getString("id", "");
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		initTitle();
		initView();
	}

	private void initView() {
		relationRow = (LinearLayout) findViewById(R.id.linearguan);
		relationRow.setOnClickListener(this);
		rad = (RadioGroup) findViewById(R.id.radio);
		nameEdit = (EditText) findViewById(R.id.jiaoshenme);
		birthdayRow = (LinearLayout) findViewById(R.id.nianling);
		relationView = (TextView) findViewById(R.id.shenmeguanxi);
		rad1 = (RadioButton) findViewById(R.id.rad1);
		rad2 = (RadioButton) findViewById(R.id.rad2);
		haole = (TextView) findViewById(R.id.haole);
		shengri = (TextView) findViewById(R.id.shengri);
		haole.setOnClickListener(this);
		rad.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rad1.getId()) {
					gender = String.valueOf(0);
				} else if (checkedId == rad2.getId()) {
					gender = String.valueOf(1);
				}
			}
		});
		// One calendar is shared by every opening of the picker, so it keeps the last chosen month
		// and day. After picking 1985-03-07, the next dialog opens at 1990-03-07, because the year
		// argument is fixed at 1990.
		final Calendar calendar = Calendar.getInstance();
		birthdayRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog datePicker = new DatePickerDialog(
						TianjiazhongActivity.this,
						DatePickerDialog.THEME_HOLO_LIGHT,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear,
									int dayOfMonth) {
								calendar.set(Calendar.YEAR, year);
								calendar.set(Calendar.MONTH, monthOfYear);
								calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								// This yyyy-MM-dd text is what submit later sends as the age
								// parameter.
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy-MM-dd");
								shengri.setText(format.format(calendar
										.getTime()));
							}
						}, 1990, calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		});
	}

	private void initTitle() {
		iv_back = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tx_center = (TextView) findViewById(R.id.title_text);
		iv_back.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tx_center.setText("添加人员");
		iv_back.setOnClickListener(this);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may change views. The worker
	 * thread in onClick only posts codes to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				finish();
				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				Toast.makeText(TianjiazhongActivity.this, "失误", Toast.LENGTH_LONG).show();
				break;
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		case R.id.jiazai:
			// Reload only shows the overlay again while the network is down; nothing in this
			// branch hides it.
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.linearguan:
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("选择关系");
			// The chosen label itself, not its index, becomes the relation text sent on submit.
			final String[] guanxi = { "家人", "亲戚", "朋友", "同事" };
			builder.setItems(guanxi, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					relationView.setText(guanxi[which]);

				}
			});
			builder.show();
			break;
		case R.id.haole:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
			}else {
				// View text is read here on the UI thread because the worker thread below only
				// uses these fields.
				personName = nameEdit.getText().toString();
				birthday = shengri.getText().toString();
				relation = relationView.getText().toString();
				new Thread() {
					public void run() {
						super.run();
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("userId", id));
						nvps.add(new BasicNameValuePair("name", personName));
						nvps.add(new BasicNameValuePair("age", birthday));
						nvps.add(new BasicNameValuePair("gender", gender));
						nvps.add(new BasicNameValuePair("relation", relation));
						try {
							result = HttpRequest.httprequest(UrlCommon.TIANJIACHENGYUAN,
									nvps);
						} catch (Exception e1) {
							e1.printStackTrace();
							// A request failure shows the network overlay so the user can open
							// settings or retry.
							handler.sendEmptyMessage(EXCEPYION);
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Any positive data value counts as success and closes the screen,
							// while zero or a negative value shows the failure toast. A reply
							// without data, or one that can't be parsed, is only logged and leaves
							// the screen unchanged.
							int data = jsonObject.getInt("data");
							if (data > 0) {
								handler.sendEmptyMessage(ZHUCEOK);
							} else {
								handler.sendEmptyMessage(ZHUCENOTOK);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		default:
			break;
		}
	}
}
