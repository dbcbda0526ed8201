/*
 * Loads a single unpaged list with typeId 1 from UrlCommon.FANXIANHUODONG as soon as the view is
 * built, and shows it through HuodongAdapter. jiazai makes the request on a new thread, stores the
 * raw reply in result and posts ZHUCEOK or EXCEPYION to handler. On the fragment's creating
 * thread, handler parses the reply with jiexi or shows the network panel, and dismisses the
 * full-screen waiting dialog in both cases. The retry view simply calls jiazai again.
 */
package com.elrovex.publicy;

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
import com.elrovex.adapter.HuodongAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.HuodongInfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HuodongFragment extends Fragment implements View.OnClickListener {
	Gson gson;
	List<HuodongInfo.Hongdong> listzong;
	ListView listzheng;
	String result;
	RelativeLayout wifi;
	TextView shezhi, rjia;
	WaitingDialog selectDialog;
	static final int ZHUCEOK = 111;
	private static final int EXCEPYION = 181;
	/**
	 * A Handler made with no Looper argument runs on the creating thread, so these view changes
	 * happen off the worker started by jiazai.
	 */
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
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.find_huodong, container,
				false);
		wifi = (RelativeLayout) messageLayout.findViewById(R.id.relatwifi);
		shezhi = (TextView) messageLayout.findViewById(R.id.shezhi);
		rjia = (TextView) messageLayout.findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		listzheng = (ListView) messageLayout.findViewById(R.id.yunxingzhong);
		selectDialog = new WaitingDialog(getActivity(), R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		// Stays open until handler receives either outcome of the load started at the end of this
		// method.
		selectDialog.show();
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = selectDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.height = d.getHeight(); // 高度设置为屏幕高度
		p.width = d.getWidth(); // 宽度设置为屏幕
		selectDialog.getWindow().setAttributes(p);
		// Loading happens here, not in onResume, so returning to the fragment keeps the list
		// already shown.
		jiazai();
		return messageLayout;
	}

	protected void jiexi(String response) {
		HuodongInfo info = gson.fromJson(response, HuodongInfo.class);
		// Each reply replaces the whole list, with no paging or appending.
		listzong = info.getData();
		// A reply without data becomes an empty list, so the adapter never receives null.
		if (listzong == null) {
			listzong = new ArrayList<HuodongInfo.Hongdong>();
		}
		HuodongAdapter adapter = new HuodongAdapter(getActivity(), listzong);
		listzheng.setAdapter(adapter);
		// Called after setAdapter, so it works on the rows of the new adapter.
		ResolveConflict.setListViewHeightBasedOnChildren(listzheng);
	}

	private void jiazai() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The only request parameter is a fixed typeId of 1.
				nvps.add(new BasicNameValuePair("typeId", "1"));
				try {
					result = HttpRequest.httprequest(UrlCommon.FANXIANHUODONG,
							nvps);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request, a code other than "200" or an unreadable reply shows the
					// network panel and dismisses the dialog.
					handler.sendEmptyMessage(HuodongFragment.EXCEPYION);
					return;
				}
				// Only a JSON object whose code string is "200" reaches jiexi. Other codes, a
				// missing code or unparsable text show the panel.
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if (code.equals("200")) {
						handler.sendEmptyMessage(HuodongFragment.ZHUCEOK);
					} else {
						handler.sendEmptyMessage(HuodongFragment.EXCEPYION);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HuodongFragment.EXCEPYION);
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
			// Retries without reopening the waiting dialog, so the handler's dismiss has no open
			// dialog to close.
			jiazai();
			break;
		}
	}
}
