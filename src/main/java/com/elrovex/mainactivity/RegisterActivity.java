/*
 * Drives a phone-number sign-up screen: the user asks for an SMS code, registers with a password,
 * and the screen then logs in with the same credentials and saves the session. Network calls run
 * on new threads and report back through the shared handler by message code, so the views are only
 * touched on the main thread. A text watcher checks each 11-character number with the server as it
 * is typed. The four-digit code is made locally, sent by SMS, and kept so registration can compare
 * it with the typed code and the number it went to.
 */
package com.elrovex.mainactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.jpushdemo.ExampleUtil;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private EditText tele_phone, password, yanzhengma;
	private TextView registerButton, huoquyanzhengma;
	/**
	 * State shared between the UI thread and worker threads: teleString and passwordString are set
	 * on a click and read by the register and login threads, response holds the latest register or
	 * login reply that jiexi later parses, and verifyCode with codePhone pair the SMS code with
	 * its number.
	 */
	String result, response, teleString, passwordString, verifyCode,
			memo, sign, checkResult, codePhone;
	int userId;
	private ImageView title_Left_ImageView, title_RightImageView,
			iv_return_denglu;
	TextView rjia, shezhi;
	RelativeLayout wifi;
	private TextView title_TextView;
	/**
	 * Handler message codes: ZHUCEOK starts the login after registration, ZHUCENOTOK means login
	 * succeeded, ZHUCENOTISOK and ZHUCEOOK report a number that is already registered.
	 */
	static final int ZHUCEOK = 111;
	static final int DAOJISHI = 114;
	static final int ZHUCENOTISOK = 113;
	static final int ZHUCENOK = 115;
	static final int ZHUCENOTOK = 116;
	static final int ZHUCEOOK = 117;
	/**
	 * Seconds left before another code can be requested; the countdown puts it back to 120 when it
	 * runs out.
	 */
	private int time = 120;// 倒数时间
	/**
	 * Sent by any worker whose HTTP call throws; the handler then shows the network banner.
	 */
	private static final int EXCEPYION = 181;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_zhuce);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		// The banner's two buttons: shezhi opens the network settings through
		// HttpRequest.intentwifi, jiazai only hides the banner.
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// initTitle must run before initView, because it looks up huoquyanzhengma and initView
		// then sets that view's click listener.
		initTitle();
		initView();

	}

	/**
	 * Shown when the typed number is already registered; the dialog cannot be dismissed, so the
	 * user must either clear the number or clear it and go to WangjiActivity, which also closes
	 * this screen.
	 */
	@SuppressLint("NewApi")
	protected void tanchu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示");
		builder.setMessage("该账号已注册，请尝试重新输入或忘记密码。");
		builder.setPositiveButton("重新输入", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tele_phone.setText("");

			}
		});
		builder.setNegativeButton("忘记密码", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tele_phone.setText("");
				Intent intent = new Intent(RegisterActivity.this,
						WangjiActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.setCancelable(false);
		builder.show();

	}

	/**
	 * Created with the activity, so messages are handled on the main thread; workers post codes
	 * here rather than changing views themselves.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				break;
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				denglu();
				break;
			// The tick posts itself again every second: after the click shows "120s", ticks show
			// 119s, 118s and so on down to 1s, and the tick after that puts back 120, the orange
			// colour, the click and the original label.
			case DAOJISHI:
				if (time > 1) {
					time--;
					huoquyanzhengma.setText(new StringBuilder(String
							.valueOf(time)).append("s").toString());
					handler.sendEmptyMessageDelayed(DAOJISHI, 1000);
				} else {
					time = 120;
					huoquyanzhengma.setBackgroundColor(Color
							.parseColor("#D18941"));
					handler.removeMessages(DAOJISHI);
					huoquyanzhengma.setClickable(true);
					huoquyanzhengma.setText("获取验证码");
				}
				break;
			// Arrives after the login reply had code 200; jiexi reads that reply from response
			// before the screen closes.
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				jiexi();
				finish();
				break;
			case ZHUCENOTISOK:
				wifi.setVisibility(View.GONE);
				Toast.makeText(RegisterActivity.this, "该号码已注册",
						Toast.LENGTH_LONG).show();
				break;
			case ZHUCEOOK:// 账号存在，提醒
				wifi.setVisibility(View.GONE);
				if (!isFinishing()) {
					tanchu();
				}
				break;
			// Tag updates reach JPush from here, both the first attempt from setTag and the
			// delayed retries from mTagsCallback.
			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			}
		}
	};
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * Logs in on a new thread with the credentials just registered; a thrown request shows the
	 * banner and stops, code 200 leads to ZHUCENOTOK, and any other code or parse error is only
	 * printed.
	 */
	protected void denglu() {
		new Thread() {
			public void run() {
				super.run();

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("PhoneNumber", teleString));
				nvps.add(new BasicNameValuePair("Pwd", passwordString));
				try {
					response = HttpRequest.httprequest(UrlCommon.LOGIN, nvps);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				JSONObject object;
				try {
					object = new JSONObject(response);

					String code = object.getString("code");
					if (code.equals("200")) {

						handler.sendEmptyMessage(ZHUCENOTOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Reads data.id and data.familyId from the login reply; the push tag is set before the session
	 * is saved, and a missing key stops both steps.
	 */
	protected void jiexi() {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String data = jsonObject.getString("data");

			JSONObject dataObject = new JSONObject(data);
			int id = dataObject.getInt("id");
			int familyId = dataObject.getInt("familyId");
			setTag(id);

			remember(id, familyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTag(int id) {
		// The tag is "S" followed by the user id, e.g. id 42 gives "S42"; with no comma the split
		// yields that one item.
		String tag = "S" + String.valueOf(id);
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		String[] sArray = tag.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			// A tag rejected by ExampleUtil means no tag message is sent at all.
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(sTagItme);
		}
		handler.sendMessage(handler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	/**
	 * Saves the phone, password, id and familyId as strings plus islogin 1 in the private "test"
	 * preferences; commit writes synchronously before returning.
	 */
	private void remember(int id, int familyId) {
		SharedPreferences mySharedPreferences = getSharedPreferences("test",
				RegisterActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("name", teleString);
		editor.putString("pwd", passwordString);
		editor.putString("id", String.valueOf(id));
		editor.putString("familyId", String.valueOf(familyId));
		editor.putInt("islogin", 1);
		editor.commit();

	}

	/**
	 * Sets the back arrow on the left, hides the right icon and wires the arrow to finish the
	 * screen.
	 */
	private void initTitle() {
		title_Left_ImageView = (ImageView) findViewById(R.id.image_left);
		title_RightImageView = (ImageView) findViewById(R.id.image_right);
		title_TextView = (TextView) findViewById(R.id.title_text);
		huoquyanzhengma = (TextView) findViewById(R.id.huoquyanzhengma);
		title_Left_ImageView.setImageResource(R.drawable.fanhui);
		title_RightImageView.setVisibility(View.INVISIBLE);
		title_TextView.setText("新用户注册");
		title_Left_ImageView.setOnClickListener(this);

	}

	private void initView() {
		tele_phone = (EditText) findViewById(R.id.tele_phone);
		tele_phone.addTextChangedListener(textWatcher);
		password = (EditText) findViewById(R.id.password);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		registerButton = (TextView) findViewById(R.id.register);
		registerButton.setOnClickListener(this);
		huoquyanzhengma.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(RegisterActivity.this);
			break;
		case R.id.jiazai:
			wifi.setVisibility(View.GONE);
			break;
		case R.id.huoquyanzhengma:
			// The number must pass isPhone before any code is made or sent.
			teleString = tele_phone.getText().toString();
			if (!isPhone(teleString)) {
				Toast.makeText(RegisterActivity.this, "请正确填写手机号码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Four independent digits 0-9 are joined as text, so leading zeros survive: digits 0,
			// 7, 3, 9 give "0739".
			SecureRandom random = new SecureRandom();
			int digit1 = random.nextInt(10);
			int digit2 = random.nextInt(10);
			int digit3 = random.nextInt(10);
			int digit4 = random.nextInt(10);
			String digitText1 = String.valueOf(digit1);
			String digitText2 = String.valueOf(digit2);
			String digitText3 = String.valueOf(digit3);
			String digitText4 = String.valueOf(digit4);
			verifyCode = new StringBuilder(String.valueOf(digitText1)).append(digitText2)
					.append(digitText3).append(digitText4).toString();// 验证码
			// Remembers which number got this code, so editing the number afterwards makes
			// registration reject the code.
			codePhone = teleString;

			final String action = "send";

			Date now = new Date();

			// Timestamp is 14 digits, year down to second, in the device's default time zone; the
			// sign is the MD5 hex of a fixed prefix followed by it.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

			final String timestamp = dateFormat.format(now);

			String signSource = "SMS_ACCOUNT_AND_PASSWORD" + timestamp;

			sign = md5(signSource);// sign
			new Thread() {

				public void run() {
					super.run();

					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("userid", "SMS_USER_ID"));
					nvps.add(new BasicNameValuePair("timestamp", timestamp));
					nvps.add(new BasicNameValuePair("sign", sign));

					nvps.add(new BasicNameValuePair("mobile", teleString));
					nvps.add(new BasicNameValuePair("content",
							"尊敬的用户，您的验证码为：" + verifyCode
									+ "。感谢您使用康宁，如非本人操作，请忽略。【康宁健康】"));
					nvps.add(new BasicNameValuePair("action", action));
					try {
						// The SMS reply is not read; only a thrown exception changes the screen,
						// by showing the banner.
						HttpRequest.httprequest(
								UrlCommon.SMSURL, nvps);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
					}

				};
			}.start();
			// The button is grayed and disabled right away, before the SMS request finishes, and
			// the first tick is due in one second.
			huoquyanzhengma.setText(new StringBuilder(String.valueOf(time))
					.append("s").toString());
			huoquyanzhengma.setClickable(false);
			huoquyanzhengma.setBackgroundColor(Color.GRAY);
			handler.sendEmptyMessageDelayed(DAOJISHI, 1000);
			break;
		case R.id.register:
			// Checks run in order: number format, then empty password, then empty code, then the
			// code must equal verifyCode and the number must equal codePhone; before any code
			// request verifyCode is null, so the match fails.
			teleString = tele_phone.getText().toString();
			passwordString = password.getText().toString();
			String yanzhengmaString = yanzhengma.getText().toString();
			if (!isPhone(teleString)) {
				Toast.makeText(RegisterActivity.this, "请正确填写手机号码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (teleString.equals("") || passwordString.equals("")
					|| yanzhengmaString.equals("")) {
				if (teleString.equals("")) {
					Toast.makeText(RegisterActivity.this, "电话号码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (passwordString.equals("")) {
					Toast.makeText(RegisterActivity.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (yanzhengmaString.equals("")) {
					Toast.makeText(RegisterActivity.this, "验证码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (!yanzhengmaString.equals(verifyCode) || !teleString.equals(codePhone)) {
				Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			new Thread() {
				public void run() {
					super.run();
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("PhoneNumber", teleString));
					nvps.add(new BasicNameValuePair("Pwd", passwordString));

					try {
						response = HttpRequest.httprequest(UrlCommon.REGISTER,
								nvps); // 发送请求，并且接收服务器的数返回字符串
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
					}
					JSONObject object;
					try {
						object = new JSONObject(response);
						String code = object.getString("code");
						// Code 200 leads to ZHUCEOK and the automatic login, 300 to the
						// already-registered toast; other codes are silent.
						if (code.equals("200")) {

							memo = object.getString("memo");

							handler.sendEmptyMessage(ZHUCEOK);
						} else if (code.equals("300")) {

							handler.sendEmptyMessage(ZHUCENOTISOK);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();

			break;
		default:
			break;
		}
	}

	/**
	 * Hex-encodes the MD5 of the UTF-8 bytes; each byte is masked to 0-255 and values under 16 get
	 * a leading zero, so 0x0A becomes "0a" and -1 becomes "ff", always 32 lowercase characters.
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	private boolean isPhone(String inputText) {

		// Accepts exactly 11 digits: 13, 14, 16, 17, 18 or 19 followed by any digit, or 15
		// followed by a digit other than 4, then eight more digits; "15812345678" matches,
		// "15412345678" does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(16[0-9])|(17[0-9])|(15[^4,\\D])|(18[0-9])|(19[0-9]))\\d{8}$");// 正则表达式，用来判断手机号码是否正确

		Matcher m = p.matcher(inputText);

		return m.matches();

	}

	/**
	 * Last text seen by onTextChanged; afterTextChanged uses its length to decide whether to query
	 * the server.
	 */
	private CharSequence temp; // 变化后的文本
	private int editStart; // 光标开始位置
	private int editEnd; // 光标结束位置

	/**
	 * Every edit that leaves the number at exactly 11 characters starts a new server check, so
	 * retyping a digit checks again.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		public void afterTextChanged(Editable s) {
			editStart = tele_phone.getSelectionStart();
			editEnd = tele_phone.getSelectionEnd();

			final String phone = tele_phone.getText().toString();
			if (temp.length() == 11) {
				new Thread() {
					public void run() {
						super.run();
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("phoneNumber", phone));
						try {
							checkResult = HttpRequest.httprequest(UrlCommon.YESORNO,
									nvps);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(EXCEPYION);
							return;
						}
						try {
							JSONObject object = new JSONObject(checkResult);
							final String code = object.getString("code");
							// Code 300 means the number exists; the handler then shows the tanchu
							// dialog unless the screen is finishing.
							if (code.equals("300")) {
								handler.sendEmptyMessage(ZHUCEOOK);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();

			}

		}
	};
	/**
	 * Result of the JPush tag request: 0 needs nothing, and 6002 resends the same tags through
	 * MSG_SET_TAGS after 60 seconds (1000 * 60 ms), but only while ExampleUtil reports a
	 * connection.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:

				break;
			case 6002:

				if (ExampleUtil.isConnected(getApplicationContext())) {
					handler.sendMessageDelayed(
							handler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				}
				break;
			default:

				String logs = "Failed with errorCode = " + code;
			}

		}

	};
}
