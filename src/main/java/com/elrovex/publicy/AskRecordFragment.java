/*
 * Shows a paged list of records fetched for the stored user with inputId 1, adding the next page
 * when the list is pulled from its end. Each load runs jiazai on a new thread, which keeps the raw
 * reply in result and posts a message code to handler. On the thread that built the fragment,
 * handler then parses that reply through jiexi or reveals the network panel. The fields page,
 * result and list carry state between these steps: page picks which page to request and whether
 * jiexi replaces or appends. onResume and the retry view both reset page to 1 before loading.
 */
package com.elrovex.publicy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrovex.adapter.ZixunlieAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.ZixunJiInfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AskRecordFragment extends Fragment implements View.OnClickListener {
	Gson gson;
	GsonBuilder builder;
	/**
	 * Rows gathered over every page loaded since the last page-1 reply; jiexi hands this same list
	 * to each new adapter.
	 */
	List<ZixunJiInfo.Zixuntiao> list;
	PullToRefreshListView listview;
	ListView refreshableView;
	RelativeLayout tishixinxi;
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
	private static final int EXCEPYION = 181;
	RelativeLayout wifi;
	TextView shezhi, rjia;
	SharedPreferences.Editor editor;
	SharedPreferences mySharedPreferences;
	WaitingDialog selectDialog;
	String result;
	/**
	 * Next page number sent to the server: it starts at 1, rises by one per pull from the end, and
	 * onResume and the retry view set it back to 1.
	 */
	int page = 1;
	String userId;
	/**
	 * A Handler built without a Looper argument runs on the creating thread, so these view and
	 * dialog changes stay off the worker thread that jiazai starts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EXCEPYION:
				// Ends the pull-to-refresh spinner so a failed page load does not leave the list
				// in its refreshing state.
				listview.onRefreshComplete();
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
				break;
			case ZHUCEOK:
				listview.onRefreshComplete();
				wifi.setVisibility(View.GONE);
				// result holds the reply the worker stored just before sending this message.
				jiexi(result);
				selectDialog.dismiss();
				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				jiazai();
				break;
			default:
				break;
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> listener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Together the two checks pass only for PULL_FROM_END, the only mode set in
			// onCreateView.
			if (listview.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START && listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				// Raised before the request starts so the worker sends the new page number.
				page++;
				jiazai();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.zixun, container, false);
		listview = (PullToRefreshListView) messageLayout
				.findViewById(R.id.zixun_listview);
		tishixinxi = (RelativeLayout) messageLayout
				.findViewById(R.id.tishixinx);
		tishixinxi.setVisibility(View.GONE);
		wifi = (RelativeLayout) messageLayout.findViewById(R.id.relatwifi);
		shezhi = (TextView) messageLayout.findViewById(R.id.shezhi);
		rjia = (TextView) messageLayout.findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.setOnRefreshListener(listener);
		refreshableView = listview.getRefreshableView();
		builder = new GsonBuilder();
		gson = builder.create();
		// With no stored id this is an empty string, and that is what gets sent as userId.
		userId = getActivity().getSharedPreferences("test",
				Context.MODE_PRIVATE).getString("id", "");
		list = new ArrayList<ZixunJiInfo.Zixuntiao>();
		selectDialog = new WaitingDialog(getActivity(), R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		// Stays up until handler gets ZHUCEOK or EXCEPYION for the load that onResume starts.
		selectDialog.show();
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = selectDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.height = d.getHeight(); // 高度设置为屏幕高度
		p.width = d.getWidth(); // 宽度设置为屏幕
		selectDialog.getWindow().setAttributes(p);
		return messageLayout;
	}

	protected void jiexi(String response) {
		// This runs only after jiazai has parsed the same text as a JSON object with code "200".
		ZixunJiInfo info = gson.fromJson(response, ZixunJiInfo.class);
		List<ZixunJiInfo.Zixuntiao> data = info.getData();
		// A reply without data counts as an empty page, so the loop and the hint check below still
		// run.
		if (data == null) {
			data = new ArrayList<ZixunJiInfo.Zixuntiao>();
		}
		// Page 1 replaces what is shown and later pages append, so a reload from onResume or retry
		// does not duplicate rows.
		if (page == 1) {
			list.clear();
		}
		for (int i = 0; i < data.size(); i++) {
			list.add(data.get(i));
		}
		// The hint depends on the whole list and not on this page: an empty page 3 after earlier
		// rows keeps it hidden.
		if (list.size() == 0) {
			tishixinxi.setVisibility(View.VISIBLE);
		} else {
			tishixinxi.setVisibility(View.GONE);
		}
		ZixunlieAdapter adapter = new ZixunlieAdapter(getActivity(), list,
				gson, 1);
		refreshableView.setAdapter(adapter);
		// Scrolls to the first new row, 40 pixels below the top. With 20 rows plus a 10-row page 2
		// this is 30 - 10 = index 20, and a 10-row page 1 gives index 0.
		refreshableView.setSelectionFromTop(list.size() - data.size(), 40);

	}

	private void jiazai() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("inputId", String.valueOf(1)));
				nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
				try {
					result = HttpRequest
							.httprequest(UrlCommon.DANGANJILU, nvps);
				} catch (Exception e) {
					e.printStackTrace();
					// A thrown request error, like a reply without code 200, shows the network
					// panel and dismisses the dialog.
					handler.sendEmptyMessage(AskRecordFragment.EXCEPYION);
					return;
				}
				// Any code other than "200", a missing code or unparsable text sends EXCEPYION.
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if (code.equals("200")) {
						handler.sendEmptyMessage(AskRecordFragment.ZHUCEOK);
					} else {
						handler.sendEmptyMessage(AskRecordFragment.EXCEPYION);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(AskRecordFragment.EXCEPYION);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shezhi:
			HttpRequest.intentwifi(getActivity());
			break;
		case R.id.jiazai:
			// Retry shows the dialog again and restarts at page 1, so jiexi clears the list rather
			// than appending.
			selectDialog.show();
			page = 1;
			jiazai();
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment reloads from page 1, and this is also the first load after
		// onCreateView.
		page = 1;
		jiazai();
	}
}
