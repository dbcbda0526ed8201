/*
 * Shows a list of entries fetched for the user id saved in the "test" preferences. onCreate sets
 * up the title bar and starts jiazai, which sends the request on a background thread and stores
 * the raw response in result. The thread reports back only through handler message codes. On the
 * main thread, handler then either hides the network panel and has jiexi parse result into a fresh
 * adapter, shows a toast, or shows the panel. The panel's retry link calls jiazai again, and its
 * other link hands off to HttpRequest.intentwifi.
 */
package com.elrovex.activity.jiuzhen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.JifenAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.JifenInfo;
import com.elrovex.info.JifenInfo.Jifen;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JifenActivity extends Activity implements OnClickListener {
	List<Jifen> list;
	JifenAdapter adapter;
	ListView listView;
	RelativeLayout wifi;
	TextView shezhi, rjia;
	String result;
	String userId;
	GsonBuilder builder;
	Gson gson;
	ImageView iv_left, iv_right;
	TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen);

		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		builder = new GsonBuilder();
		gson = builder.create();
		SharedPreferences sp = this.getSharedPreferences("test",
				Context.MODE_PRIVATE);
		// With no saved "id", userId is an empty string, and that value is still sent as the
		// userId parameter.
		userId = sp.getString("id", "");

		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_title = (TextView) findViewById(R.id.title_text);
		iv_right.setVisibility(View.GONE);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JifenActivity.this.finish();
			}
		});
		tv_title.setText("积分详情");

		jiazai();

		listView = (ListView) findViewById(R.id.jifen_listview);

	}

	/**
	 * Runs on the main thread from handler and rebuilds list and adapter on each call. A missing
	 * data array becomes an empty list, so the adapter always gets a non-null list.
	 */
	protected void jiexi(String jsonText) {
		JifenInfo info = gson.fromJson(jsonText, JifenInfo.class);
		list = info.getData();
		if (list == null) {
			list = new ArrayList<Jifen>();
		}

		adapter = new JifenAdapter(JifenActivity.this, list);
		listView.setAdapter(adapter);

	}

	private void jiazai() {
		// The request runs off the main thread. result is a field so that handler can read it
		// after the message arrives, and each message is sent only after the request step has
		// finished.
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				try {
					result = HttpRequest.httprequest(UrlCommon.JIFEN, nvps);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				// A "200" code leads to jiexi, and any other code leads to the failure toast. If
				// the JSON cannot be parsed, the error is only logged and no message is sent, so
				// the screen stays as it was.
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("code").equals("200")) {
						handler.sendEmptyMessage(ZHUCEOK);
					} else {
						handler.sendEmptyMessage(ZHUCENOTOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shezhi:
			HttpRequest.intentwifi(JifenActivity.this);
			break;
		case R.id.jiazai:
			jiazai();
			break;

		default:
			break;
		}

	}

	/**
	 * Built while the activity is constructed, so it is bound to the main thread's looper. That
	 * lets handleMessage touch views and call jiexi.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				jiexi(result);

				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				Toast.makeText(JifenActivity.this, "加载失败", Toast.LENGTH_LONG)
						.show();
				break;
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * These message codes link the loading thread to handler.
	 */
	private static final int EXCEPYION = 181;
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;

}
