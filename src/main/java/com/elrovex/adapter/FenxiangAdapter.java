/*
 * Lists the doctors the user can share a record with, one row and share button each. The Bingli
 * record is parsed once in the constructor from the JSON string passed in. Tapping a row's button
 * posts the record id and that doctor's id to FENGXIANGJIARIJI on a background thread. The result
 * is handed to the main-thread handler, which shows a success toast or calls back into
 * RijiFengxiangActivity when the request throws.
 */
package com.elrovex.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrovex.activity.jiankang.RijiFengxiangActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.BinglisInfo;
import com.elrovex.info.Doctorsinfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 分享给绑定的大师
 * */
public class FenxiangAdapter extends BaseAdapter {
	RijiFengxiangActivity activity;
	TextView doctorNameText;
	TextView specialtyText;
	TextView placeholderText;
	TextView shareButton;
	List<Doctorsinfo.DoctorInfo> list;
	String result;
	/**
	 * Message codes between the worker thread and the handler: 181 when the HTTP call throws, 111
	 * when the reply code is "200".
	 */
	private static final int EXCEPYION = 181;
	static final int ZHUCEOK = 111;
	BinglisInfo.Bingli rijiTiao;

	public FenxiangAdapter(RijiFengxiangActivity rijiFengxiangActivity,
			List<Doctorsinfo.DoctorInfo> list, String json, Gson gson) {
		this.activity = rijiFengxiangActivity;
		this.list = list;
		// The record is parsed here, before any row exists, so every share click sends this one
		// record's id.
		this.rijiTiao = gson.fromJson(json, BinglisInfo.Bingli.class);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		view = LayoutInflater.from(activity).inflate(R.layout.fenxiang_item, null);
		doctorNameText = (TextView) view.findViewById(R.id.name);
		specialtyText = (TextView) view.findViewById(R.id.shanchang);
		// Only the doctor name is filled; specialtyText is looked up but given no text.
		shareButton = (TextView) view.findViewById(R.id.xuan);
		// 数据内容
		doctorNameText.setText(list.get(position).getDoctorName());
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button is disabled before the thread starts, so repeated taps cannot send
				// the same share twice; nothing in this class enables it again.
				v.setClickable(false);
				new Thread() {
					public void run() {
						super.run();
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("MedicalRecordId",
								String.valueOf(rijiTiao.getId())));
						nvps.add(new BasicNameValuePair("doctorId", String
								.valueOf(list.get(position).getDoctorId())));
						try {
							result = HttpRequest.httprequest(
									UrlCommon.FENGXIANGJIARIJI, nvps);
						} catch (Exception e) {
							e.printStackTrace();
							// On a request failure the thread returns at once, so it never tries
							// to parse a null result.
							handler.sendEmptyMessage(EXCEPYION);
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");
							// A reply whose code is not "200", or that fails to parse, sends no
							// message, so the user sees nothing.
							if (code.equals("200")) {
								handler.sendEmptyMessage(ZHUCEOK);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		return view;
	}

	 public void setList(List<Doctorsinfo.DoctorInfo> list) {
		this.list = list;
	 }
	
	 /**
	  * Created on the thread that builds the adapter, normally the main thread, so the toast and
	  * activity.callback run there rather than on the worker thread.
	  */
	 Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				// A short toast.
				Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case EXCEPYION:
				activity.callback();
				break;
			}
		};
	 };
}
