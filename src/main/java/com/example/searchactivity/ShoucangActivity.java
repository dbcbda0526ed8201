/*
 * Loads the user's saved list from the server and shows it with ZixunAdapter2. The user id is read
 * from the "test" preferences, and each onResume and reload tap starts a background request that
 * keeps the raw response in result and sends a code to the handler. On the main thread the handler
 * parses and binds for code "200", toasts on other codes, or shows the network panel after an
 * exception, dismissing the full-screen waiting dialog each time. Entries are shown as the server
 * returns them, with no duplicate removal.
 */
package com.example.searchactivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.ZixunAdapter2;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.HuodongInfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ShoucangActivity extends Activity implements View.OnClickListener {
	/**
	 * Written by the request thread and read by the handler only when ZHUCEOK arrives.
	 */
	String result;
	// 自定义的加载对话框
	WaitingDialog selectDialog;
	// 标题栏右 左 中 textview
	ImageView iv_right, iv_left;
	TextView title;
	ListView listView;
	Gson gson;
	RelativeLayout wifi, tishixinxi;
	TextView shezhi, rjia;
	String userId;
	/**
	 * Codes the handler switches on; each outcome of a request sends exactly one of them.
	 */
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
	List<HuodongInfo.Hongdong> huodong;
	private static final int EXCEPYION = 181;
	/**
	 * Built on the main thread with the activity, so its messages are handled where views can be
	 * updated.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				jiexi(result);
				selectDialog.dismiss();
				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				Toast.makeText(ShoucangActivity.this, "加载失败",
						Toast.LENGTH_LONG).show();
				selectDialog.dismiss();
				break;
			case EXCEPYION:
				// The retry panel appears only for exceptions; a non-200 code hides it and shows a
				// toast instead.
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoucang);
		// 获取id 
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		// With no saved id the empty string is sent as userId.
		userId = sp.getString("id", "");
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();
		// 数据提示信息
		this.tishixinxi = (RelativeLayout) findViewById(R.id.tishixinx);
		this.tishixinxi.setVisibility(View.GONE);
		// wifi界面
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		// wifi 界面 设置按钮
		shezhi = (TextView) findViewById(R.id.shezhi);
		// wifi 界面 加载 按钮
		rjia = (TextView) findViewById(R.id.jiazai);
		// 设置 监听
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// 收藏列表
		listView = (ListView) findViewById(R.id.shoucang_listview);
		// 标题栏三个控件
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		title = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_left.setOnClickListener(this);
		iv_right.setVisibility(View.GONE);
		title.setText("我的收藏");
		// 加载窗口
		selectDialog = new WaitingDialog(this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		// onResume follows onCreate and starts the first request while this dialog is showing.
		selectDialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Matching the dialog window to the screen size lets it cover the whole screen during
		// loading.
		p.height = d.getHeight(); // 高度设置为屏幕高度
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		selectDialog.getWindow().setAttributes(p); // 设置生效
	}

	protected void jiexi(String result) {
		// Runs only after the thread confirmed code "200"; the body must also fit the HuodongInfo
		// shape.
		HuodongInfo huodongInfo = gson.fromJson(result, HuodongInfo.class);
		huodong = huodongInfo.getData();
		// A missing data array is treated as an empty list, which shows the hint below.
		if (huodong == null) {
			huodong = new ArrayList<HuodongInfo.Hongdong>();
		}
		if (huodong.size() == 0) {
			tishixinxi.setVisibility(View.VISIBLE);
		} else {
			tishixinxi.setVisibility(View.GONE);
		}
		// The adapter is set even for an empty list so rows from an earlier load are cleared.
		ZixunAdapter2 adapter = new ZixunAdapter2(this, huodong);
		listView.setAdapter(adapter);
	}

	/**
	 * A new thread per call keeps the request off the main thread; results reach the views only
	 * through the handler.
	 */
	private void jiazai() {
		// 请求收藏列表
		new Thread() {

			public void run() {
				super.run();

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				try {
					result = HttpRequest.httprequest(
							UrlCommon.SHOUCANGLIEBIAO, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					// Stops here so the code check never parses a result left from a failed
					// request.
					return;
				}
				try {

					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					// getString returns "200" whether the server sends the code as text or as a
					// number.
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCEOK);
					} else {
						handler.sendEmptyMessage(ZHUCENOTOK);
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
			ShoucangActivity.this.finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		case R.id.jiazai:
			// Shows the dialog again before reloading, since every earlier outcome dismissed it.
			selectDialog.show();
			jiazai();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the saved list current when the user returns to this
		// screen.
		jiazai();
	}
}
