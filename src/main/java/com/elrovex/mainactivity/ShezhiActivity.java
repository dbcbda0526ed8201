/*
 * Builds the settings screen and wires each row to its action in onClick. The push switch writes
 * its state to the "boolean" preferences and stops or resumes JPush at once. An update check runs
 * the request on a worker thread, which stores version, url and memo in fields and posts one of
 * four message codes to handler; handler then runs on the main thread, closes the waiting dialog
 * and shows the result. Logging out rewrites the "test" preferences before finishing.
 */
package com.elrovex.mainactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elrovex.clinic.R;
import com.elrovex.common.UpdateUtil;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.view.WaitingDialog;
import com.example.searchactivity.FuwuActivity;
import com.example.searchactivity.GuanyuActivity;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 设置: push on/off, change password, check for a newer version, about, terms, and log out.
 */
public class ShezhiActivity extends Activity implements View.OnClickListener {
	TextView tv_center, xiugaimima, gengxin, guanyuwomen, tiaokuan, tuichu, shezhi, rjia;
	ImageView iv_left, iv_right;
	CheckBox tuisong;
	RelativeLayout wifi;
	/**
	 * Shown while an update check runs; every handled message dismisses it.
	 */
	WaitingDialog selectDialog;
	/**
	 * Written by the worker thread in jiancha before it posts ZHUCEOK, and read by handler after.
	 */
	String version, url, memo;
	/**
	 * Message codes posted by jiancha to handler; only their being distinct matters.
	 */
	private static final int EXCEPYION = 181;
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
	static final int ZUIXIN = 113;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xitongshezhi);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_center.setText("设置");
		iv_left.setOnClickListener(this);

		xiugaimima = (TextView) findViewById(R.id.xiugaimima);
		gengxin = (TextView) findViewById(R.id.gengxin);
		guanyuwomen = (TextView) findViewById(R.id.guanyuwomen);
		tiaokuan = (TextView) findViewById(R.id.tiaokuan);
		tuichu = (TextView) findViewById(R.id.tuichu);
		xiugaimima.setOnClickListener(this);
		gengxin.setOnClickListener(this);
		guanyuwomen.setOnClickListener(this);
		tiaokuan.setOnClickListener(this);
		tuichu.setOnClickListener(this);

		// "is" true means the push is stopped (HomeActivity applies it at start).
		tuisong = (CheckBox) findViewById(R.id.tuisong);
		// The listener is attached after this call, so showing the saved state neither rewrites it
		// nor calls JPush.
		tuisong.setChecked(!getSharedPreferences("boolean", MODE_PRIVATE).getBoolean("is", false));
		tuisong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = getSharedPreferences("boolean", MODE_PRIVATE).edit();
				// Stored inverted: a checked box, push on, saves false.
				editor.putBoolean("is", !isChecked);
				// commit writes synchronously, so the flag is saved before JPush is stopped or
				// resumed.
				editor.commit();
				if (isChecked) {
					JPushInterface.resumePush(getApplicationContext());
				} else {
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});
		selectDialog = new WaitingDialog(this, R.style.dialog);
		// Touching outside cannot close the dialog; it waits for handler to dismiss it.
		selectDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Created along with the activity on the main thread, so messages posted from the worker
	 * thread in jiancha are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:// 有新版本
				wifi.setVisibility(View.GONE);
				selectDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(ShezhiActivity.this);
				// The dialog reads version and memo as the worker thread set them; 更新 starts the
				// download through UpdateUtil.
				builder.setTitle("发现新版本 V" + version);
				builder.setMessage(memo);
				builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new UpdateUtil().update(ShezhiActivity.this, "正在下载新版本", UrlCommon.BASEURL + url);
					}
				});
				// A null listener just closes the dialog without downloading.
				builder.setNegativeButton("取消", null);
				builder.show();
				break;
			case ZUIXIN:
				wifi.setVisibility(View.GONE);
				selectDialog.dismiss();
				Toast.makeText(ShezhiActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				selectDialog.dismiss();
				Toast.makeText(ShezhiActivity.this, "检查更新失败", Toast.LENGTH_SHORT).show();
				break;
			// A failed request only reveals the wifi row and shows no toast; jiazai then starts
			// the check again.
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		// jiazai and gengxin fall through to the same check, with the dialog shown first.
		case R.id.jiazai:
		case R.id.gengxin:
			selectDialog.show();
			jiancha();
			break;
		case R.id.xiugaimima:
			// An empty "phone" makes WangjiActivity2 use the logged-in user's number.
			Intent intent = new Intent(this, WangjiActivity2.class);
			intent.putExtra("phone", "");
			startActivity(intent);
			break;
		case R.id.guanyuwomen:
			startActivity(new Intent(this, GuanyuActivity.class));
			break;
		case R.id.tiaokuan:
			startActivity(new Intent(this, FuwuActivity.class));
			break;
		case R.id.tuichu:
			tuichu();
			break;
		}
	}

	/**
	 * Asks for the newest version; "data" of the answer holds versionCode (newer than the installed
	 * one's: offer it), versionName, url (under BASEURL) and description.
	 */
	private void jiancha() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = null;
				try {
					// If this throws, EXCEPYION is posted and result stays null, so the parse
					// below throws too and is only printed, with no second message.
					result = HttpRequest.httprequest(UrlCommon.JIANCHAGENGXIN, null);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("code").equals("200")) {
						JSONObject data = json.getJSONObject("data");
						version = data.getString("versionName");
						url = data.getString("url");
						// description is optional and becomes an empty string when absent, while
						// versionName and url are required: missing either throws into the catch
						// below.
						memo = data.optString("description");
						int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
						// Example: server versionCode 12 against installed 11 posts ZHUCEOK; 11
						// against 11, or any lower code, posts ZUIXIN.
						if (data.getInt("versionCode") > current) {
							handler.sendEmptyMessage(ZHUCEOK);
						} else {
							handler.sendEmptyMessage(ZUIXIN);
						}
					} else {
						// Any code other than "200" counts as a failed check.
						handler.sendEmptyMessage(ZHUCENOTOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Logs out: the session goes, the remembered number and password stay for the login screen,
	 * and the push tag "SS" detaches the device from the user.
	 */
	private void tuichu() {
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		// Defaults: the number and password already remembered from an earlier logout, or empty.
		String name1 = sp.getString("name1", "");
		String pwd1 = sp.getString("pwd1", "");
		// A remembered login (islogin 1 or 2) keeps this user's number and password, as HomeActivity
		// does when it demotes a session.
		if (sp.getInt("islogin", 0) != 0) {
			name1 = sp.getString("name", "");
			pwd1 = sp.getString("pwd", "");
		}
		SharedPreferences.Editor editor = sp.edit();
		// clear in the same editor is applied before the puts at commit, so every key, the session
		// included, goes and only name1 and pwd1 remain.
		editor.clear();
		editor.putString("name1", name1);
		editor.putString("pwd1", pwd1);
		editor.commit();
		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add("SS");
		// A null alias with the single tag SS; the callback ignores the result.
		JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
			}
		});
		finish();
	}
}
