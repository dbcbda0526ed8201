/*
 * Searches for doctors by keyword in the province and city saved in the "address" preferences, and
 * lists them through FenxiangAdapter together with the diary entry JSON received in the "rijitiao"
 * extra. A tap on the search area reads the keyword and posts the query on a worker thread, which
 * stores the raw reply in result and sends a code to handler. On the main thread, handler shows or
 * hides the no-network layout and, on success, parses the reply with jiexi and redraws the list.
 * callback only shows that layout again.
 */
package com.elrovex.activity.jiankang;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.FenxiangAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.Doctorsinfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 疾病日记分享页面，搜索医生
 */
public class RijiFengxiangActivity extends Activity implements View.OnClickListener {
	List<Doctorsinfo.DoctorInfo> list;
	FenxiangAdapter adapter;
	ListView listView;
	Gson gson;
	/**
	 * The diary entry as JSON, passed unchanged to the adapter together with gson.
	 */
	String rijiTiao;
	String result;
	RelativeLayout wifi;
	String userId;
	LinearLayout kaishisou;
	EditText sousuo;
	TextView shezhi, rjia;
	/**
	 * Each value is "" if the key is missing; sheng and shi are sent as the province and city
	 * names.
	 */
	String sheng,shi,qu;
	String keyword;
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
	private static final int EXCEPYION = 181;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fenxiang);
		rijiTiao = getIntent().getStringExtra("rijitiao");
		// 创建GsonBuilder对象
		GsonBuilder builder = new GsonBuilder();
		// 得到Gson对象
		gson = builder.create();
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.fenxiang_listview);

		// The adapter starts with an empty list, so nothing is shown until a search succeeds.
		list = new ArrayList<>();
		adapter = new FenxiangAdapter(this, list, rijiTiao, gson);
		listView.setAdapter(adapter);
		SharedPreferences sharedPreferences = getSharedPreferences("address",
				Context.MODE_PRIVATE);
		sheng = sharedPreferences.getString("sheng", "");
		shi = sharedPreferences.getString("shi", "");
		qu = sharedPreferences.getString("qu", "");
		SharedPreferences loginPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		userId = loginPreferences.getString("id", "");
		// 搜索关键字的编辑框
		sousuo= (EditText) findViewById(R.id.sousuo);
		kaishisou=(LinearLayout) findViewById(R.id.kaishisou);
		kaishisou.setOnClickListener(this);
	}
	
	//解析返回值
	protected void jiexi(String result, int i) {
		Doctorsinfo doc = gson.fromJson(result, Doctorsinfo.class);
		list = doc.getData();
		// The adapter gets the new list here, and handler then calls notifyDataSetChanged to
		// redraw it.
		adapter.setList(list);//适配器加载数据
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//启动网络设置界面
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
			//隐藏无网络界面
		case R.id.jiazai:
			// Unlike the other screens, jiazai here only hides the layout; the user must tap
			// search again to retry.
			wifi.setVisibility(View.GONE);
			break;
			//搜索关键字
		case R.id.kaishisou:
			// The keyword is read on the main thread before the worker starts, so an empty box
			// sends "".
			keyword=sousuo.getText().toString();
			new Thread() {
				public void run() {
					super.run();
					//根据条件从服务器查询
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// Only the names, keyword and userId change between searches; workTimes and
					// the id filters are fixed at "-1".
					nvps.add(new BasicNameValuePair("workTimes", String
							.valueOf(-1)));
					nvps.add(new BasicNameValuePair("provinceName", sheng));
					nvps.add(new BasicNameValuePair("cityName", shi));
					nvps.add(new BasicNameValuePair("districtName", null));
					nvps.add(new BasicNameValuePair("dprtId", String
							.valueOf(-1)));
					nvps.add(new BasicNameValuePair("sercheText", keyword));
					nvps.add(new BasicNameValuePair("provinceId", String
							.valueOf(-1)));
					nvps.add(new BasicNameValuePair("cityId", String
							.valueOf(-1)));
					nvps.add(new BasicNameValuePair("districtId", String
							.valueOf(-1)));
					nvps.add(new BasicNameValuePair("userId", userId));

					try {
						result = HttpRequest.httprequest(UrlCommon.ZHAOYISHENG,
								nvps);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
						return;
					}
					// A reply that is not JSON or has no code field is only printed, so the list
					// and layout stay as they were.
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						if (code.equals("200")) {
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
		default:
			break;
		}
	}

	// 异步处理返回结果
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				jiexi(result, 0);
				adapter.notifyDataSetChanged();
				break;
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				break;
			// A non-200 code hides the no-network layout but keeps the previous results.
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows the no-network layout without starting a request.
	 */
	public void callback(){
		wifi.setVisibility(View.VISIBLE);
	}
}
