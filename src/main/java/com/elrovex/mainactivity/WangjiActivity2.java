/*
 * Sets a new password for a phone number taken from the previous screen or from saved login data.
 * onCreate reads the stored id from the "test" preferences; when there is none, the old-password
 * field is hidden and "0" is sent in its place. genghuan checks that both new-password fields
 * match, then posts id, new password, phone and old password on a worker thread. The handler reads
 * the reply: code "200" with data -1 means the old password was rejected. Any other data clears
 * the saved preferences except name1 and opens LoginActivity.
 */
package com.elrovex.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WangjiActivity2 extends Activity implements View.OnClickListener {
	ImageView iv_left, iv_right;
	TextView tv_title, shezhi, rjia;
	RelativeLayout wifi;
	/**
	 * Set by the worker thread before it sends ZHUCEOK and read by the handler; -1 means the old
	 * password was rejected.
	 */
	int data;
	EditText newPwdEdit, confirmPwdEdit, oldPwdEdit;
	Button button;
	String newpwd, confirmPwd, oldpwd;
	String phone;
	String id;
	private static final int EXCEPYION = 0xB5;
	static final int ZHUCEOK = 0x6f;
	static final int ZHUCENOTOK = 0x70;
	ImageView fenge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaohui2);

		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);

		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);

		phone = getIntent().getStringExtra("phone");

		fenge = (ImageView) findViewById(R.id.fenge);
		oldPwdEdit = (EditText) this.findViewById(R.id.jiumima);

		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		id = sp.getString("id", "");
		// An empty phone extra falls back to the saved "name" value.
		if (phone.equals("")) {
			phone = sp.getString("name", "");
		}
		// No stored id: the old-password row and its divider are hidden and "0" is sent as the id.
		if (id.equals("")) {
			id = "0";
			oldPwdEdit.setVisibility(View.GONE);
			fenge.setVisibility(View.GONE);
		}
		newPwdEdit = (EditText) this.findViewById(R.id.ed2);

		confirmPwdEdit = (EditText) this.findViewById(R.id.ed1);

		button = (Button) this.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				genghuan();
			}
		});

		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_title = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_title.setText("更改密码");

		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WangjiActivity2.this.finish();
			}
		});
	}

	protected void genghuan() {
		newpwd = newPwdEdit.getText().toString();
		oldpwd = oldPwdEdit.getText().toString();
		confirmPwd = confirmPwdEdit.getText().toString();
		// Only the two new-password fields are compared; when they differ, a toast appears and
		// nothing is sent.
		if (newpwd.equals(confirmPwd)) {

			if (oldpwd == null) {
				oldpwd = "";
			}

			new Thread() {

				public void run() {
					super.run();

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("id", id));
					params.add(new BasicNameValuePair("newPassWord", newpwd));
					params.add(new BasicNameValuePair("phoneNumber", phone));
					params.add(new BasicNameValuePair("oldPassWord", oldpwd));
					String result = null;

					try {
						result = HttpRequest.httprequest(
								UrlCommon.GENGGAIMIMA, params);
					} catch (Exception e) {
						e.printStackTrace();
						// There is no return here, so after EXCEPYION the parse below runs on a
						// null result inside its own catch.
						handler.sendEmptyMessage(EXCEPYION);
					}
					try {

						JSONObject json = new JSONObject(result);

						String code = json.getString("code");
						// Only "200" reads data and reports success; any other code shows the
						// failure toast.
						if (code.equals("200")) {
							data = json.getInt("data");
							handler.sendEmptyMessage(ZHUCEOK);
						} else {
							handler.sendEmptyMessage(ZHUCENOTOK);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();

		} else {
			Toast.makeText(WangjiActivity2.this, "两次新密码不一致",
					Toast.LENGTH_SHORT).show();

		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);

				break;
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				if (data == -1) {

					Toast.makeText(WangjiActivity2.this, "旧密码错误",
							Toast.LENGTH_LONG).show();
				} else {
					SharedPreferences sp = getSharedPreferences("test",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					String name1 = phone;
					// Clearing first drops every saved key, including id and name. The later put
					// and commit then save the phone under name1 as the only value.
					editor.clear();

					editor.commit();
					editor.putString("name1", name1);
					editor.commit();
					Intent intent = new Intent(WangjiActivity2.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}

				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				Toast.makeText(WangjiActivity2.this, "更改失败", Toast.LENGTH_LONG)
						.show();
				break;

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shezhi:
			HttpRequest.intentwifi(WangjiActivity2.this);
			break;
		case R.id.jiazai:
			wifi.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
