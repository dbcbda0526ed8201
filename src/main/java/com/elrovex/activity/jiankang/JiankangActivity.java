/*
 * Lists activities for one category and lets the user search them by title. The "title" extra
 * holds "name@typeId": for example, "Diet@3" gives the heading "Diet" and sends typeId "3".
 * jiazaiwenzhang posts the typeId and the optional search text on a worker thread and keeps the
 * body in result. A code of "200" makes the handler parse it into a new ZixunAdapter on the main
 * thread, and a thrown request shows the network panel. The search button and the reload link both
 * run the same load again.
 */
package com.elrovex.activity.jiankang;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrovex.adapter.ZixunAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.HuodongInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 健康中列表单击
 */
public class JiankangActivity extends Activity implements View.OnClickListener {

	PullToRefreshListView pullListView;
	ListView listView;
	ImageView iv_left, iv_right;
	TextView tv_center;
	Button confirmButton;
	//活动结果集包
	String result;

	// hander异常处理
	private static final int EXCEPYION = 181;
	Gson gson;
	static final int ZHUCEOK = 112;
	//活动集合
	List<HuodongInfo.Hongdong> zixunlist;
	String title, titles[];
	int typeId;
	/**
	 * Null on first load and whenever the search box is empty, otherwise the entered text sent as
	 * the title filter.
	 */
	String sreach;
	TextView shezhi, rjia;
	EditText sousuo;
	LinearLayout kaishisou;

	// hander异常处理
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:

				wifi.setVisibility(View.GONE);
				jiexi(result);
				break;
			// 异常处理
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);

				break;
			}
		};
	};
	RelativeLayout wifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiankang);
		GsonBuilder builder = new GsonBuilder();
		// Gson双向解析
		gson = builder.create();
		title = getIntent().getStringExtra("title");
		// The extra must contain "@"; without it titles has a single element, and titles[1] throws
		// ArrayIndexOutOfBoundsException when the load starts.
		titles = title.split("@");
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		sousuo = (EditText) findViewById(R.id.sousuo);
		kaishisou = (LinearLayout) findViewById(R.id.kaishisou);
		kaishisou.setOnClickListener(this);
		initTitle();
		initView();
		jiazaiwenzhang();
	}

	//解析包json
	protected void jiexi(String json) {
		// 把data弄开
		HuodongInfo info = gson.fromJson(json, HuodongInfo.class);
		zixunlist = info.getData();
		if (zixunlist == null) {
			zixunlist = new ArrayList<HuodongInfo.Hongdong>();
		}
		// A new adapter is built on every successful load, so each result replaces the previous
		// list.
		ZixunAdapter adapter = new ZixunAdapter(this, zixunlist);
		listView.setAdapter(adapter);
		ResolveConflict.setListViewHeightBasedOnChildren(listView);
		
	}

	// 加载文章
	private void jiazaiwenzhang() {
		// 提交后台
		new Thread() {

			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("typeId", titles[1]));
				nvps.add(new BasicNameValuePair("title", sreach));
				try {
					result = HttpRequest.httprequest(
							UrlCommon.FANXIANHUODONG, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					// A code other than "200" posts no message, so the list and the network panel
					// stay as they were.
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCEOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			};

		}.start();

	}

	private void initView() {
		pullListView = (PullToRefreshListView) findViewById(R.id.listview_jiankang);
		// Adapters are set on the ListView inside the pull-to-refresh widget; no refresh listener
		// is registered here.
		listView = pullListView.getRefreshableView();
		
	}

	private void initTitle() {
		// 左边图片
		iv_left = (ImageView) findViewById(R.id.image_left);
		// 右边按钮
		iv_right = (ImageView) findViewById(R.id.image_right);
		// 中间文字
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setOnClickListener(this);
		iv_left.setImageResource(R.drawable.fanhui);
		tv_center.setText(titles[0]);
		iv_right.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		case R.id.jiazai:
			jiazaiwenzhang();
			break;
		case R.id.kaishisou:
			sreach = sousuo.getText().toString();

			// toString never returns null, so this turns an empty box into null and the next load
			// is unfiltered.
			if (sreach == null || sreach.equals("")) {
				sreach = null;
			}
			jiazaiwenzhang();
			break;
		}
	}
}
