/*
 * Loads and lists the health records of one family member. onCreate reads the user id, family id
 * and nickname from the "test" preferences and shows a full-screen waiting dialog. jiazai then
 * fetches the list on a worker thread and keeps the body in result. The worker posts ZHUCEOK when
 * the code is "200" and EXCEPYION otherwise. The handler then either parses the body through jiexi
 * into the list or shows the network panel, and dismisses the dialog in both cases. Tapping the
 * member row picks another member, whose id replaces familyId before the list reloads.
 */
package com.elrovex.activity.jiankang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.DanganAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.ChenglieInfo;
import com.elrovex.info.DanganInfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 健康档案
 * 
 */
public class DanganActivity extends Activity implements View.OnClickListener {

	ImageView iv_back;
	ImageView iv_right;
	TextView tx_center, name, rjia, shezhi;
	ListView listView;
	DanganAdapter adapter;
	String result, familyName, familyId, userId;

	// hander异常处理
	private static final int EXCEPYION = 181;
	Gson gson;
	List<DanganInfo.Dangan> list;
	/**
	 * Stays 1 until the first successful parse creates the adapter, then 2 so that later loads
	 * reuse that adapter through setList.
	 */
	int ci = 1;// 首次加载标识
	RelativeLayout memberRow, tishixinxi;
	/**
	 * Message code for a response whose code is "200"; result has already been set when it
	 * arrives.
	 */
	static final int ZHUCEOK = 111;
	ChenglieInfo.Cheng cheng;
	WaitingDialog selectDialog;

	// hander异常处理
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 加载成功
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				// Parsing runs here on the main thread because jiexi changes the list and the
				// empty-list prompt.
				jiexi(result);
				selectDialog.dismiss();
				break;
			// 异常处理
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
				break;

			}
		};
	};
	RelativeLayout wifi;
	/**
	 * Static reference set to the activity most recently created in onCreate.
	 */
	public static Activity instance = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dangan);
		selectDialog = new WaitingDialog(DanganActivity.this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes();
		// Sizes the dialog window to the full display, so it covers the screen until a load ends.
		p.height = d.getHeight();
		p.width = d.getWidth();
		selectDialog.getWindow().setAttributes(p);
		instance = this;
		GsonBuilder builder = new GsonBuilder();
		// Gson双向解析
		gson = builder.create();
		name = (TextView) findViewById(R.id.name);
		tishixinxi = (RelativeLayout) findViewById(R.id.tishixinx);
		tishixinxi.setVisibility(View.GONE);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// 初始化获取登陆ID
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Activity.MODE_PRIVATE);
		userId = sharedPreferences.getString("id", "");
		familyId = sharedPreferences.getString("familyId", "");
		familyName = sharedPreferences.getString("nicname", "");
		// An empty nickname leaves the name view with the text set in the layout.
		if (!familyName.equals("")) {
			name.setText(familyName);
		}
		initTitle();
		// The list view is looked up after the load starts, but handler messages run on the main
		// thread only after onCreate returns, so listView is set before jiexi can use it.
		jiazai();

		listView = (ListView) findViewById(R.id.dangan_listview);
		memberRow = (RelativeLayout) findViewById(R.id.r11);
		memberRow.setOnClickListener(this);
	}

	// 解析包json
	protected void jiexi(String json) {
		// 把data弄开
		DanganInfo info = gson.fromJson(json, DanganInfo.class);
		list = info.getData();
		// Missing data becomes an empty list; for example, a reply with no data gives size 0 and
		// shows the tishixinxi prompt instead of rows.
		if (list == null) {
			list = new ArrayList<DanganInfo.Dangan>();
		}
		if (list.size() == 0) {
			tishixinxi.setVisibility(View.VISIBLE);
		} else {
			tishixinxi.setVisibility(View.GONE);

		}
		if (ci == 1) {
			adapter = new DanganAdapter(this, list, gson);
			listView.setAdapter(adapter);
			ci = 2;
		} else if (ci == 2) {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}

	}

	// 进行加载判断
	private void jiazai() {
		// A null id is sent as "0"; an empty string from the preferences is sent as it is.
		if (familyId == null) {
			familyId = "0";
		}

		new Thread() {

			public void run() {
				super.run();

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("familyId", familyId));

				try {
					result = HttpRequest.httprequest(UrlCommon.DANGANYISHENG,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					// Returning here stops the parse step below from running on a failed request
					// and posting a second message.
					return;
				}

				try {

					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					// Any other code, or a body that is not JSON with a code, shows the network panel.
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCEOK);

					} else {
						handler.sendEmptyMessage(EXCEPYION);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}

			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.r11:
			// 选择成员
			Intent intent = new Intent(this, TianjiaActivity.class);
			intent.putExtra("yu", 2);
			// Request code 2 is passed, but onActivityResult does not check it and reacts to any
			// returned Intent.
			DanganActivity.this.startActivityForResult(intent, 2);
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		case R.id.jiazai:
			// Both handler branches dismiss the dialog, so a retry must show it again before
			// reloading.
			selectDialog.show();
			jiazai();
			break;

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initTitle() {
		// 左边图片
		iv_back = (ImageView) findViewById(R.id.image_left);
		// 右边按钮
		iv_right = (ImageView) findViewById(R.id.image_right);
		// 中间文字
		tx_center = (TextView) findViewById(R.id.title_text);
		iv_back.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tx_center.setText("健康档案");
		iv_back.setOnClickListener(this);
	}

	// 返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			selectDialog.show();
			String chengJson = data.getStringExtra("cheng");
			cheng = gson.fromJson(chengJson, ChenglieInfo.Cheng.class);
			name.setText(cheng.getName());
			// The new id drives the reload and stays in familyId for later retries.
			familyId = String.valueOf(cheng.getId());
			jiazai();
		}
	}

}
