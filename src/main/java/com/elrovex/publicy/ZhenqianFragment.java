/*
 * Shows consultation records for the archive entry in the host intent, one page at a time.
 * onResume resets page to 1 and calls jiazai. Each pull from the list's end raises page by one and
 * calls jiazai again. jiazai sends the ids and page on a background thread and stores the reply in
 * result. The main-thread handler ends the pull indicator, then either passes result to jiexi or
 * shows the network panel. jiexi replaces the list on page 1 and appends on later pages.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrovex.adapter.ZhenqianAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.DanganInfo;
import com.elrovex.info.ZixunJiInfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 诊前
 */
public class ZhenqianFragment extends Fragment implements View.OnClickListener {

	/**
	 * The worker thread writes this before posting ZHUCEOK, and the handler parses it on the main
	 * thread.
	 */
	String result;
	List<ZixunJiInfo.Zixuntiao> list;
	WaitingDialog selectDialog;
	ListView listView;
	DanganInfo.Dangan dangan;
	String userId;
	Gson gson;
	RelativeLayout tishixinxi;
	RelativeLayout wifi;
	TextView shezhi, rjia;
	PullToRefreshListView pullListView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.sanxiang_yi, container,
				false);
		tishixinxi = (RelativeLayout) messageLayout
				.findViewById(R.id.tishixinx);
		tishixinxi.setVisibility(View.GONE);
		wifi = (RelativeLayout) messageLayout
				.findViewById(R.id.relatwifi);
		shezhi=(TextView) messageLayout.findViewById(R.id.shezhi);
		rjia=(TextView) messageLayout.findViewById(R.id.jiazai);
		
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// Created once per view and kept across pages, since jiexi appends later pages to it.
		list=new ArrayList<ZixunJiInfo.Zixuntiao>();
		GsonBuilder builder=new GsonBuilder();
		gson=builder.create();
		String data = getActivity().getIntent().getStringExtra("dangantiao");
		dangan = gson.fromJson(data, DanganInfo.Dangan.class);
		
		pullListView = (PullToRefreshListView) messageLayout
				.findViewById(R.id.jilu_listview);
		// Only pulling from the end is enabled, so a pull always asks for the next page.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// 刷新
		pullListView.setOnRefreshListener(listener);

		// 获得listview
		listView = pullListView.getRefreshableView();

		userId = getActivity().getSharedPreferences("test",
				Context.MODE_PRIVATE).getString("id", "");

		selectDialog = new WaitingDialog(getActivity(), R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		// The dialog appears here, but the first request only starts in onResume.
		selectDialog.show();

		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes();
		p.height = d.getHeight();
		p.width = d.getWidth();
		selectDialog.getWindow().setAttributes(p);

		return messageLayout;
	}

	protected void jiexi(String result) {

		ZixunJiInfo info = gson.fromJson(result, ZixunJiInfo.class);
		List<ZixunJiInfo.Zixuntiao> data = info.getData();
		// A missing data array shows a toast and counts as zero new rows. On page 1 the list is
		// still cleared, so the empty hint shows.
		if (data == null) {
			Toast.makeText(this.getActivity(), "没有更多", Toast.LENGTH_SHORT)
					.show();
			data = new ArrayList<ZixunJiInfo.Zixuntiao>();

		}
		if (page == 1) {
			list.clear();
		}
		for (int i = 0; i < data.size(); i++) {
			list.add(data.get(i));
		}
		if(list.size()==0){
			tishixinxi.setVisibility(View.VISIBLE);
		}else{
			tishixinxi.setVisibility(View.GONE);
		}
		ZhenqianAdapter adapter = new ZhenqianAdapter(getActivity(), list,gson);
		listView.setAdapter(adapter);
		// Scrolls to the first new row, 40 pixels from the top. With 20 rows held and a page of 10
		// added, the list holds 30 and row 20 is selected. On page 1 it is row 0.
		listView.setSelectionFromTop(list.size() - data.size(), 40);

	}

	private void jiazai() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("clinicId", String.valueOf(dangan.getClinicId())));
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(dangan.getDoctorId())));
				nvps.add(new BasicNameValuePair("familyId", String.valueOf(dangan.getFamilyId())));
				// page is read when the thread runs, so it carries the value last set by onResume
				// or the pull listener.
				nvps.add(new BasicNameValuePair("page", String.valueOf(page)));

				try {
					result = HttpRequest.httprequest(UrlCommon.DANGANJILU,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}

				try {
					JSONObject jsonobj = new JSONObject(result);
					String code = jsonobj.getString("code");

					// Any other code, or a body that is not JSON with a code field, shows the
					// network panel, as a failed request does.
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

	public static final int ZHUCEOK = 111;
	private static final int EXCEPYION = 181;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ZHUCEOK:
				// The refresh is ended for both outcomes, so the pull indicator resets even for
				// loads that no pull started.
				pullListView.onRefreshComplete();
				wifi.setVisibility(View.GONE);
				jiexi(result);
				selectDialog.dismiss();
				break;
			case EXCEPYION:
				pullListView.onRefreshComplete();
				// The list is left as it was, and only the network panel becomes visible.
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
				break;
			}
		}

	};
	private PullToRefreshBase.OnRefreshListener<ListView> listener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The first test is implied by the second, so this runs only for a pull from the end.
			if (pullListView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START && pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				page++;
				jiazai();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shezhi:
			HttpRequest.intentwifi(getActivity());
			break;
		case R.id.jiazai:
			// Reload repeats the request for the current page value with the dialog shown.
			selectDialog.show();
			jiazai();
			break;
		}
	}
	/**
	 * The current page. The pull listener raises it by one for each pull.
	 */
	int page=1;
	@Override
	public void onResume() {
		super.onResume();
		// Resetting here makes each return to the fragment reload from the first page, which jiexi
		// treats as a replacement.
		page=1;
		jiazai();
		
	}
}
