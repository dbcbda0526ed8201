/*
 * Adds a disease diary entry for a family member chosen through TianjiaActivity (request code 4).
 * The chosen member is parsed into cheng, and its name is shown. The save button checks in order
 * that a member, a title and content are present, then tijiao posts them on a worker thread.
 * handler finishes the screen when the server returns code "200" and shows the no-network layout
 * if the request throws. Today's date is shown but not sent.
 */
package com.elrovex.activity.jiankang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.ChenglieInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 疾病日记添加页面
 */
public class RijijiaActivity extends Activity implements View.OnClickListener {
	TextView name, jintian, neirong, texttitle;
	RelativeLayout memberRow;
	Gson gson;
	ImageView iv_left, iv_right;
	TextView tv_center;
	String result;
	/**
	 * Set only in onActivityResult; tijiao reads its getUserId and getId, so saving depends on a
	 * member having been picked, and the save check relies on the name text no longer being "请选择".
	 */
	ChenglieInfo.Cheng cheng;
	Button button;
	RelativeLayout wifi;
	TextView shezhi, rjia;
	/**
	 * Only success and request failure have codes; a non-200 reply sends no message, so the form
	 * stays open without feedback.
	 */
	static final int ZHUCEOK = 111;
	private static final int EXCEPYION = 181;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rijijia);
		// 创建GsonBuilder对象
		GsonBuilder builder = new GsonBuilder();
		// 得到Gson对象
		gson = builder.create();
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// 成员的显示
		name = (TextView) findViewById(R.id.name);
		memberRow = (RelativeLayout) findViewById(R.id.rr);
		memberRow.setOnClickListener(this);
		// 今天日期显示
		jintian = (TextView) findViewById(R.id.jintian);

		// 标题栏设置
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_center.setText("疾病日记");
		iv_left.setOnClickListener(this);
		neirong = (TextView) findViewById(R.id.neirong);
		texttitle = (TextView) findViewById(R.id.title);

		button = (Button) findViewById(R.id.baocun);
		button.setOnClickListener(this);
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The date is formatted like 2000-01-31 for display only; tijiao does not send it.
		jintian.setText(sdf.format(dt));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
			//设置网络
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
			//隐藏无网络界面
		case R.id.jiazai:
			wifi.setVisibility(View.GONE);
			break;
			//选择家庭成员
		case R.id.rr:
			Intent intent = new Intent(this, TianjiaActivity.class);
			intent.putExtra("yu", 4);
			startActivityForResult(intent, 4);
			break;
			//保存数据
		case R.id.baocun:
			String nameText=name.getText().toString();
			//从页面获取文本
			String titleText = texttitle.getText().toString();
			String neirongText = neirong.getText().toString();
			// Checks run in order and stop at the first failure, so at most one toast appears per
			// tap.
			if (nameText.equals("请选择")) {
				Toast.makeText(RijijiaActivity.this, "请家庭成员", Toast.LENGTH_SHORT).show();
			} else if (titleText.equals("") || titleText == null) {
				Toast.makeText(RijijiaActivity.this, "请添加标题", Toast.LENGTH_SHORT).show();
			} else if (neirongText.equals("") || neirongText == null) {
				Toast.makeText(RijijiaActivity.this, "请添加内容", Toast.LENGTH_SHORT).show();
			} else {
				tijiao();
			}

		// The save case has no break and runs into default, which only breaks, so nothing more
		// happens.
		default:
			break;
		}
	}

	// 疾病日记提交
	private void tijiao() {
		// Both texts are read on the main thread before the worker starts, and the thread captures
		// them as locals.
		String title = texttitle.getText().toString();
		String contents = neirong.getText().toString();

		new Thread() {
			public void run() {
				super.run();

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The userId parameter comes from the chosen member, not from the login
				// preferences.
				nvps.add(new BasicNameValuePair("userId", String.valueOf(cheng
						.getUserId())));
				// 添加参数
				nvps.add(new BasicNameValuePair("familyid", String.valueOf(cheng
						.getId())));
				nvps.add(new BasicNameValuePair("title", title));
				nvps.add(new BasicNameValuePair("contents", contents));
				try {
					result = HttpRequest.httprequest(UrlCommon.TIANJIARIJI,
							nvps);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					// org.json getString turns a numeric 200 into "200", so either form of the
					// code counts as success.
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCEOK);//保存成功，关闭页面
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 选择家庭成员后显示其名称
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String chengJson = data.getStringExtra("cheng");
			// Each pick replaces cheng; requestCode and resultCode are not checked, only that data
			// is not null.
			cheng = gson.fromJson(chengJson, ChenglieInfo.Cheng.class);
			name.setText(cheng.getName());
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
				// When opened from RijiActivity's add icon, finishing returns there, and its
				// onResume reloads the list.
				finish();
				break;
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
}
