/*
 * Loads the signed-in user's appointments and shows them in a list. onCreate reads the user id
 * from the "test" preferences and opens a full-screen waiting dialog. onResume calls jiazai, which
 * posts the id on a worker thread, stores the raw reply in result and signals the handler. On code
 * "200" the handler passes result to jiexi, which parses it with Gson and sets a new YuyueAdapter;
 * an empty list shows the tishixinxi hint. Failures show the network banner, whose reload button
 * reopens the dialog and loads again.
 */
package com.elrovex.mainactivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.YuyueAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.YuyueliebiaoInfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WodeYuyueActivity extends Activity implements View.OnClickListener {

	ListView listView;
	TextView tv_center, shezhi, rjia;
	ImageView iv_left, iv_right;
	RelativeLayout wifi, tishixinxi;
	String userId;
	WaitingDialog selectDialog;
	List<YuyueliebiaoInfo.Yuyuetiao> list;
	Gson gson;
	/**
	 * Written by the worker thread in jiazai and read by the handler through jiexi once ZHUCEOK
	 * arrives.
	 */
	String result;
	private static final int EXCEPYION = 0xB5;
	static final int ZHUCEOK = 0x6f;
	static final int ZHUCENOTOK = 0x70;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodeyuyue);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);

		rjia = (TextView) findViewById(R.id.jiazai);

		tishixinxi = (RelativeLayout) findViewById(R.id.tishixinx);
		tishixinxi.setVisibility(View.GONE);

		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);

		userId = sp.getString("id", "");

		GsonBuilder builder = new GsonBuilder();

		gson = builder.create();

		initView();
		// Shown before the first load; every handler branch dismisses it.
		selectDialog = new WaitingDialog(WodeYuyueActivity.this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectDialog.getWindow()
				.getAttributes();
		// Sized to the full display so it covers the whole screen while loading.
		lp.height = display.getHeight(); // 设置高度
		lp.width = display.getWidth();

		selectDialog.getWindow().setAttributes(lp);

		listView = (ListView) findViewById(R.id.yuyue_listview);
	}

	protected void jiexi(String json) {
		YuyueliebiaoInfo info = gson.fromJson(json, YuyueliebiaoInfo.class);
		list = info.getData();
		// Missing data becomes an empty list, so the hint shows and the adapter never gets null.
		if (list == null) {
			list = new ArrayList<YuyueliebiaoInfo.Yuyuetiao>();
		}
		if (list.size() == 0) {
			tishixinxi.setVisibility(View.VISIBLE);

		} else {
			tishixinxi.setVisibility(View.GONE);

		}

		// Each load builds a new adapter that replaces the old one, not one that adds to it.
		YuyueAdapter adapter = new YuyueAdapter(WodeYuyueActivity.this, list,
				gson);

		listView.setAdapter(adapter);

	}

	private void initView() {
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_center.setText("我的预约");

		iv_left.setOnClickListener(this);
	}

	private void jiazai() {
		new Thread() {

			public void run() {
				super.run();

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("userId", userId));

				try {
					result = HttpRequest.httprequest(UrlCommon.YUYUELIEBIAO,
							params);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject jsonobject = new JSONObject(result);
					String code = jsonobject.getString("code");
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCEOK);

					} else {
						handler.sendEmptyMessage(ZHUCENOTOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that fails to parse also shows the network banner, the same as a
					// failed request.
					handler.sendEmptyMessage(EXCEPYION);
				}
			}

		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			WodeYuyueActivity.this.finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(WodeYuyueActivity.this);
			break;
		case R.id.jiazai:
			// Retrying reopens the dialog because every handler branch dismissed it.
			selectDialog.show();

			jiazai();
			break;
		default:
			break;

		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case EXCEPYION:

				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();

				break;
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				jiexi(result);
				selectDialog.dismiss();
				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				Toast.makeText(WodeYuyueActivity.this, "加载失败",
						Toast.LENGTH_LONG).show();
				selectDialog.dismiss();
				break;

			}
		}
	};

	@Override
	protected void onResume() {

		super.onResume();
		// onResume runs after onCreate and each time the screen returns, so the list reloads every
		// time it comes back into view.
		jiazai();
	}
}
