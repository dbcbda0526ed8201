/*
 * Lists records fetched for the stored user with inputId 2 and turns them into a ZixunlieAdapter
 * built with mode 2, loading one page at a time. jiazai sends the request on a fresh thread, saves
 * the raw text in result and signals handler with a code. On the fragment's creating thread,
 * handler either parses result through jiexi or reveals the network panel, then closes the waiting
 * dialog. page decides both the page requested and whether jiexi clears list or adds to it.
 * Pulling from the end advances page, and onResume and the retry view reset it to 1.
 */
package com.elrovex.publicy;

import android.content.Context;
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

public class FastAskFragment extends Fragment implements View.OnClickListener {
	Gson gson;
	GsonBuilder builder;
	/**
	 * Accumulates the rows of every page since the last page-1 reply and backs each adapter jiexi
	 * creates.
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
	WaitingDialog selectDialog;
	String result;
	/**
	 * Page to request next; incremented by a pull from the end and reset to 1 by onResume and the
	 * retry view.
	 */
	int page = 1;
	String userId;
	/**
	 * A Handler created with no Looper is tied to the creating thread, so the view updates below
	 * do not run on jiazai's worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EXCEPYION:
				// Stops the refresh indicator so a failed page load does not leave the list stuck
				// refreshing.
				listview.onRefreshComplete();
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
				break;
			case ZHUCEOK:
				listview.onRefreshComplete();
				wifi.setVisibility(View.GONE);
				// Reads the reply that the worker wrote into result just before posting this code.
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
			// Only PULL_FROM_END satisfies both tests, and onCreateView sets no other mode.
			if (listview.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START && listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				// Incremented before the worker starts so the request carries the new number.
				page++;
				jiazai();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater
				.inflate(R.layout.zixun1, container, false);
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
		// Only a pull from the bottom loads more, and a fresh load comes from onResume or the
		// retry view.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.setOnRefreshListener(listener);
		refreshableView = listview.getRefreshableView();
		builder = new GsonBuilder();
		gson = builder.create();
		// Falls back to an empty string when no id is stored, and that value is sent as userId.
		userId = getActivity().getSharedPreferences("test",
				Context.MODE_PRIVATE).getString("id", "");
		list = new ArrayList<ZixunJiInfo.Zixuntiao>();
		selectDialog = new WaitingDialog(getActivity(), R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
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
		ZixunJiInfo info = gson.fromJson(response, ZixunJiInfo.class);
		// A missing data field is treated as an empty page, so the loop and the hint still run.
		List<ZixunJiInfo.Zixuntiao> data = info.getData();
		if (data == null) {
			data = new ArrayList<ZixunJiInfo.Zixuntiao>();
		}
		// Page 1 replaces the shown rows and later pages add to them, so reloading does not
		// duplicate entries.
		if (page == 1) {
			list.clear();
		}
		for (int i = 0; i < data.size(); i++) {
			list.add(data.get(i));
		}
		// The empty hint follows the total row count, so an empty later page after earlier rows
		// keeps it hidden.
		if (list.size() == 0) {
			tishixinxi.setVisibility(View.VISIBLE);
		} else {
			tishixinxi.setVisibility(View.GONE);
		}
		ZixunlieAdapter adapter = new ZixunlieAdapter(getActivity(), list,
				gson, 2);
		refreshableView.setAdapter(adapter);
		// Puts the first newly added row 40 pixels from the top. For example, 15 rows plus a 5-row
		// page gives 20 - 5 = index 15.
		refreshableView.setSelectionFromTop(list.size() - data.size(), 40);

	}

	private void jiazai() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("inputId", String.valueOf(2)));
				nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
				try {
					result = HttpRequest
							.httprequest(UrlCommon.DANGANJILU, nvps);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception from the request, like a reply without code 200, shows the
					// network panel and closes the dialog.
					handler.sendEmptyMessage(FastAskFragment.EXCEPYION);
					return;
				}
				// Only a JSON object with code "200" leads to jiexi. Any other code, a missing
				// code or unparsable text sends EXCEPYION.
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if (code.equals("200")) {
						handler.sendEmptyMessage(FastAskFragment.ZHUCEOK);
					} else {
						handler.sendEmptyMessage(FastAskFragment.EXCEPYION);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FastAskFragment.EXCEPYION);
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
			// Retry reopens the dialog and starts from page 1, so jiexi replaces the list.
			selectDialog.show();
			page = 1;
			jiazai();
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads from page 1, which also serves as the first load after the view is
		// created.
		page = 1;
		jiazai();
	}
}
