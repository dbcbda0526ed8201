/*
 * Shows one appointment, received as JSON in the "yuyuetiao" intent extra and parsed by Gson, and
 * lets the user cancel it. onCreate must create gson before parsing, and must parse before
 * initView, which copies the appointment's fields into text views. Cancelling asks for
 * confirmation first. quxiao then posts the appointment id from a worker thread and reports the
 * outcome to handler as one of three message codes. handler runs on the main thread: it toasts and
 * finishes on success and shows the wifi layout after a request error, and the shezhi and jiazai
 * views inside that layout open network settings or recheck the connection.
 */
package com.elrovex.activity.jiuzhen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.YuyueliebiaoInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class YuyuexiangActivity extends Activity implements View.OnClickListener {
	ImageView iv_left;
	ImageView iv_right;
	TextView title,quxiao;
	/**
	 * Message code sent when the cancel request throws; handler then shows the wifi layout.
	 */
	private static final int EXCEPYION = 181;
	YuyueliebiaoInfo.Yuyuetiao yuyuetiao;
	TextView doctorNameView, clinicNameView, familyNameView, addressView,phoneView,sessionTimeView;
	TextView shezhi, rjia;
	RelativeLayout wifi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yimyyuyue);
		Intent intent = getIntent();
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		quxiao=(TextView)findViewById(R.id.quxiao);
		quxiao.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				//创建对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(YuyuexiangActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("提示");
				builder.setMessage("您确定要取消预约吗？");
				//当确定按钮被点击后，取消预约
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quxiao();
					}
				});
				//当点取消按钮时关闭提示框
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();//关闭提示框
					}
				});
				//显示提示框
				builder.show();
			}
		});
		String yuyuetiaoJson = intent.getStringExtra("yuyuetiao");
		// The launching intent must supply this extra, because initView reads every displayed
		// field from the parsed object.
		yuyuetiao = gson.fromJson(yuyuetiaoJson, YuyueliebiaoInfo.Yuyuetiao.class);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("预约详情");
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}
	protected void quxiao(){
		// The request runs off the main thread, and its outcome reaches the views only through
		// handler messages, since views may be changed only from the main thread.
		new Thread(){
			public void run() {
				super.run();
				List<NameValuePair> nvps=new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id",String.valueOf(yuyuetiao.getId())));
				try {
					result= HttpRequest.httprequest(UrlCommon.QUXIAOYUYUE, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.getString("code");
					int data=jsonObject.getInt("data");
					// Cancellation counts only when code is the string "200" and data is 1. Any
					// other pair sends ZHUCENOTOK, which hides the wifi layout without a message,
					// and a reply missing either key throws into the catch below and sends
					// nothing.
					if (code.equals("200")&&data==1) {
						handler.sendEmptyMessage(ZHUCEOK);
					}
					else{
						handler.sendEmptyMessage(ZHUCENOTOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	private void initView() {
		doctorNameView = (TextView) findViewById(R.id.ding);
		clinicNameView = (TextView) findViewById(R.id.dname);
		familyNameView = (TextView) findViewById(R.id.cname);
		addressView = (TextView) findViewById(R.id.user);
		phoneView = (TextView) findViewById(R.id.huanzhe);
		sessionTimeView= (TextView) findViewById(R.id.shijian);
		doctorNameView.setText(yuyuetiao.getDoctorName());
		clinicNameView.setText(yuyuetiao.getClinicName());
		familyNameView.setText(yuyuetiao.getFamilyName());
		addressView.setText(yuyuetiao.getAddress());
		phoneView.setText(yuyuetiao.getPhoneNumber());
		// timerect picks the half-day suffix: 0 appends " 上午" and 1 appends " 下午", so a session
		// time S with timerect 1 shows "S 下午"; any other value leaves the view's layout text.
		if (yuyuetiao.getTimerect()==0) {
			sessionTimeView.setText(yuyuetiao.getSessionTime()+" 上午");
		}else if (yuyuetiao.getTimerect()==1) {
			sessionTimeView.setText(yuyuetiao.getSessionTime()+" 下午");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 无WiFi设置
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		// 无WiFi重新加载
		case R.id.jiazai:
			// 可用
			if (HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.GONE);

			} else {// 不可用
				wifi.setVisibility(View.VISIBLE);

			}
			break;
		default:
			break;
		}
	}
	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so this
	 * no-argument Handler runs handleMessage on the main looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				Toast.makeText(YuyuexiangActivity.this, "预约已取消", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};
	Gson gson;
	/**
	 * Raw reply text, written and then parsed by the worker thread in quxiao.
	 */
	String result;
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
}
