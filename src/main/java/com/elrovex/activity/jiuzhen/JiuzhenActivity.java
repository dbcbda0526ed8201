/*
 * Shows a list of records for the stored user id, one page at a time, with more pages loaded by
 * pulling up from the end of the list. The page field is the shared cursor: onResume resets it to
 * 1 and loads, and the refresh listener increments it and loads. jiazai sends userId and page on a
 * background thread, stores the response in result, and signals handler. handler ends the pull
 * animation, passes result to jiexi, which replaces or extends list, and dismisses the waiting
 * dialog. When a load fails, the network panel appears with its retry and settings links.
 */
package com.elrovex.activity.jiuzhen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrovex.adapter.JiuzhenAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.JiuzhenInfo;
import com.elrovex.info.JiuzhenInfo.Jilu;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JiuzhenActivity extends Activity implements OnClickListener {
	PullToRefreshListView pullListView;
	ListView listView;
	RelativeLayout wifi, tishixinxi;
	TextView shezhi, rjia, tv_center;
	String result, userid;
	Gson gson;
	ImageView iv_left, iv_right;
	/**
	 * Holds the rows of every page loaded so far. jiexi builds a new adapter over it after each
	 * load.
	 */
	List<Jilu> list;
	WaitingDialog selectDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiuzhen);

		SharedPreferences sp = this.getSharedPreferences("test",
				Context.MODE_PRIVATE);
		userid = sp.getString("id", "");
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);

		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		tishixinxi = (RelativeLayout) findViewById(R.id.tishixinx);
		tishixinxi.setVisibility(View.GONE);

		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);

		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		iv_left.setOnClickListener(this);
		tv_center.setText("服务记录");
		list = new ArrayList<JiuzhenInfo.Jilu>();
		pullListView = (PullToRefreshListView) findViewById(R.id.jiuzhen_listview);
		// Only pulling up from the end is enabled, which matches the single mode the refresh
		// listener acts on.
		pullListView.setMode(Mode.PULL_FROM_END);
		pullListView.setOnRefreshListener(listener);
		listView = pullListView.getRefreshableView();

		// The dialog is shown before the first load, which onResume starts right after onCreate.
		// It is sized to the display's full width and height and ignores touches outside, so the
		// screen is blocked until handler dismisses it.
		selectDialog = new WaitingDialog(this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutParams params = selectDialog.getWindow().getAttributes();
		params.height = display.getHeight();
		params.width = display.getWidth();

		selectDialog.getWindow().setAttributes(params);

	}

	protected void jiexi(String jsonText, int w) {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		JiuzhenInfo info = gson.fromJson(jsonText, JiuzhenInfo.class);
		List<JiuzhenInfo.Jilu> pageList = info.getData();
		// A null or empty page becomes an empty list, so the copy loop and the scroll offset below
		// still work.
		if (pageList == null || pageList.size() == 0) {
			pageList = new ArrayList<JiuzhenInfo.Jilu>();
		}
		// Page 1 replaces the rows, and later pages are appended. That is why a reload from
		// onResume does not duplicate records.
		if (page == 1) {
			list.clear();
		}
		for (int i = 0; i < pageList.size(); i++) {
			list.add(pageList.get(i));
		}
		// The empty-state panel depends on the combined list, so an empty later page keeps the
		// earlier rows on screen.
		if (list.size() == 0) {
			tishixinxi.setVisibility(View.VISIBLE);
		} else {
			tishixinxi.setVisibility(View.GONE);
		}
		JiuzhenAdapter adapter = new JiuzhenAdapter(JiuzhenActivity.this, list,
				gson);
		listView.setAdapter(adapter);
		// Scrolls to the first row of the newly added page, 40 pixels from the top. For example,
		// with 20 rows kept and 10 new ones, the list holds 30, so the index is 30 - 10 = 20. A
		// first page of 10 rows gives 10 - 10 = 0, the top of the list.
		listView.setSelectionFromTop(list.size() - pageList.size(), 40);
	}

	static final int ZHUCEOK = 111;

	/**
	 * Both outcomes call onRefreshComplete and dismiss the dialog, so neither the pull indicator
	 * nor the waiting dialog stays on screen after a load.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				pullListView.onRefreshComplete();
				wifi.setVisibility(View.GONE);
				// jiexi reads the current page field, not this argument, to decide whether to
				// replace or append.
				jiexi(result, 0);
				selectDialog.dismiss();

				break;
			case EXCEPYION:
				pullListView.onRefreshComplete();
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	private static final int EXCEPYION = 181;

	private void jiazai() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userid));
				nvps.add(new BasicNameValuePair("page", String.valueOf(page)));

				try {
					result = HttpRequest.httprequest(UrlCommon.JIUZHEN, nvps);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					// Returning here stops the parse step from reading a result left by an earlier
					// request.
					return;
				}
				// Only a "200" code shows the page. Other codes and parse errors show the network
				// panel, as a failed request does.
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("code").equals("200")) {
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

		case R.id.shezhi:
			HttpRequest.intentwifi(JiuzhenActivity.this);
			break;
		case R.id.jiazai:
			// The dialog is shown again for the retry, and handler dismisses it whether the load
			// succeeds or fails.
			selectDialog.show();
			jiazai();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes back, the list reloads from page 1, which replaces it.
		page = 1;
		jiazai();
	}

	// Pulling up from the end of the list loads the next page
	private OnRefreshListener<ListView> listener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Only a pull from the end advances the page. For example, page 1 becomes 2, page=2 is
			// requested, and the new rows are appended to list.
			if (pullListView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
				if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					page++;
					jiazai();
				}
			}
		}
	};
	/**
	 * Starts at 1 and is set back to 1 on every onResume.
	 */
	int page = 1;

}
