/*
 * Runs the first step of password recovery: the user enters a phone number, asks for a four-digit
 * SMS code and types it back. Once the watched field holds 11 characters, a worker thread checks
 * the number with the server, and any reply code other than "300" opens a dialog offering to
 * re-enter the number or register. Asking for a code builds it on the device, posts a signed SMS
 * request on a worker thread, and starts a 120-second countdown driven by delayed handler
 * messages. The next button compares the typed code and number with verifyCode and codePhone
 * before opening WangjiActivity2.
 */
package com.elrovex.mainactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WangjiActivity extends Activity implements View.OnClickListener{
	ImageView iv_left,iv_right;
	TextView tv_title,shezhi,rjia;
	RelativeLayout wifi;
	EditText phoneEdit,codeEdit;
	TextView getCodeView,nextView;
	private CharSequence temp;// 定义一个临时的字符
	private int editStart,editEnd;
	private String result;
	/**
	 * Handler message codes: EXCEPYION shows the network banner, DAOJISHI advances the countdown
	 * and ZHUCEOOK opens the unregistered-number dialog. The values only need to differ from each
	 * other.
	 */
	private static final int EXCEPYION = 0xB5;
	static final int DAOJISHI = 0x72;
	static final int ZHUCEOOK = 0x75;
	String haoma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wangji);
		
		// The watcher is attached before setText runs, so a prefilled 11-character number starts
		// the registration check at once.
		haoma=getIntent().getStringExtra("haoma");
		wifi=(RelativeLayout) findViewById(R.id.relatwifi);
		shezhi=(TextView) findViewById(R.id.shezhi);
		
		rjia=(TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		
		
		phoneEdit = (EditText) this.findViewById(R.id.shurushouji);
		phoneEdit.addTextChangedListener(textWatcher);
		phoneEdit.setText(haoma);
		
		codeEdit = (EditText) this.findViewById(R.id.yanzhengma);
		
		getCodeView = (TextView) this.findViewById(R.id.huodeyan);
		nextView = (TextView) this.findViewById(R.id.next);
		
		getCodeView.setOnClickListener(this);
		nextView.setOnClickListener(this);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_title = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_title.setText("忘记密码");

		iv_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			WangjiActivity.this.finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(WangjiActivity.this);
			break;
		case R.id.jiazai:
			wifi.setVisibility(View.GONE);
			break;
		case R.id.huodeyan:
			
			// Kept in a field because the worker thread below reads it when it runs.
			teleString = phoneEdit.getText().toString();
			if (teleString == null || teleString.equals("") || !isPhone(teleString)) {
				Toast.makeText(this, "请正确填写手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			
			
			// Four independent draws from 0 to 9 are joined as text, so leading zeros survive:
			// draws 0, 4, 0, 9 give "0409".
			SecureRandom random = new SecureRandom();

			String digit1 = "" + random.nextInt(10);
			String digit2 = "" + random.nextInt(10);
			String digit3 = "" + random.nextInt(10);
			String digit4 = "" + random.nextInt(10);

			verifyCode = digit1 + digit2 + digit3+digit4;
			// Records which number the code went to, so the next button rejects the code if the
			// number has since been changed.
			codePhone = teleString;

			Date now = new Date(); // 获取当前时间

			// Formats the time as 14 digits, from the year down to the seconds; the same value is
			// both signed and sent.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

			final String timestamp = df.format(now);
			// the SMS gateway signs requests with md5(account credentials + timestamp)
			String beforemd5 = "YOUR_SMS_ACCOUNT_SECRET" + timestamp;
			sign = md5(beforemd5);
			

			// The reply is ignored; only an exception is reported, which shows the network banner.
			new Thread() {
				public void run() {
					super.run();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid", "YOUR_SMS_USER_ID"));
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("sign", sign));
					params.add(new BasicNameValuePair("mobile", teleString));
					params.add(new BasicNameValuePair("content", "尊敬的用户，您的验证码为："
							+ verifyCode + "。感谢您使用示例诊所，如非本人操作，请忽略。【示例诊所】"));
					params.add(new BasicNameValuePair("action", "send"));
					try {
						HttpRequest.httprequest(UrlCommon.SMSURL,
								params);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
					}
				}

			}.start();
			// The countdown starts whether or not the send succeeds, and the button stays
			// unclickable until it ends.
			getCodeView.setText(time + "s");
			getCodeView.setClickable(false);
			getCodeView.setBackgroundColor(Color.GRAY);
			handler.sendEmptyMessageDelayed(DAOJISHI, 1000);
			break;
		case R.id.next:
			teleString = phoneEdit.getText().toString();
			String code = codeEdit.getText().toString();
			if(teleString==null||teleString.equals("")||code==null||code.equals("")){
				Toast.makeText(WangjiActivity.this, "请输入账户或验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Before any code is requested verifyCode is null, and code.equals(null) is false, so
			// the check fails and the error toast appears.
			if (code.equals(verifyCode) && teleString.equals(codePhone)) {
				String phone = phoneEdit.getText().toString();
				Intent intent = new Intent(WangjiActivity.this,
						WangjiActivity2.class);
				// WangjiActivity2 reads this number back under the key "phone".
				intent.putExtra("phone", phone);
				
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(WangjiActivity.this, "验证码错误",
						Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Seconds left on the countdown; only the main thread reads or changes it, from onClick and
	 * the handler.
	 */
	private int time=120;
	/**
	 * Created while the activity is built on the main thread, so worker threads post here to
	 * change views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);

				break;
			case ZHUCEOOK:
					wifi.setVisibility(View.GONE);
					if (!isFinishing()) {
						tanchu();
					}
				break;
			case DAOJISHI:
				// Each tick lowers and shows the count. After "1s" is shown, the next tick finds
				// time at 1, restores 120, the colour and the label, and makes the button
				// clickable again.
				if (time > 1) {
					time--;
					getCodeView.setText(time + "s");
					handler.sendEmptyMessageDelayed(DAOJISHI, 1000);
				} else {
					time=120;
					getCodeView.setBackgroundColor(Color.parseColor("#D18941"));
					handler.removeMessages(DAOJISHI);
					getCodeView.setClickable(true);
					getCodeView.setText("获取验证码");

				}
				break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Holds the latest text so afterTextChanged can test its length.
			temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			editStart = phoneEdit.getSelectionStart();
			editEnd = phoneEdit.getSelectionEnd();
			final String phone = phoneEdit.getText().toString();

			// a full-length number is checked for registration; any code but "300" prompts the user
			if (temp.length() == 11) {
				new Thread() {

					public void run() {
						super.run();

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("phoneNumber", phone));
						try {
							// result is a field written here on the worker thread and parsed right
							// after on the same thread.
							result = HttpRequest.httprequest(UrlCommon.YESORNO,
									params);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(EXCEPYION);
							// Returning skips parsing when there is no reply.
							return;
						}
						try {
							JSONObject jsonobject = new JSONObject(result);
							String code = jsonobject.getString("code");
							// A reply that fails to parse is only logged; no banner or dialog
							// appears.
							if (!code.equals("300")) {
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
	String sign;
	String verifyCode;
	String codePhone;
	String teleString;

	/**
	 * Returns the digest as 32 lowercase hex characters, two for each of the 16 bytes.
	 */
	public static String md5(String toMd5) {
		byte[] buff = null;

		try {
			java.security.MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			buff = digest.digest(toMd5.getBytes("UTF-8"));

		} catch (java.security.NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hexString = new StringBuilder(2 * buff.length);

		for (int i = 0; i < buff.length; i++) {
			// toHexString drops leading zeros, so a byte of 0x0a would give "a"; the added "0"
			// keeps it at two characters as "0a".
			if ((buff[i] & 0xff) < 0x10) {
				hexString.append("0");
			}

			hexString.append(Integer.toHexString(0xFF & buff[i]));
		}

		return hexString.toString();
	}

	private boolean isPhone(String inputText) {
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(14[0-9])|(16[0-9])|(17[0-9])|(15[^4,\\D])|(18[0-9])|(19[0-9]))\\d{8}$"); // 验证手机号
		Matcher matcher = pattern.matcher(inputText);
		return matcher.matches();
	}
	
	@SuppressLint("NewApi")
	protected void tanchu() {
		// The dialog cannot be cancelled, so the user must pick one of the buttons, and both clear
		// the number.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示");
		builder.setMessage("该账号尚未注册，请尝试重新输入或注册。");
		builder.setPositiveButton("重新输入", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Clearing the field runs the watcher with an empty text, which is too short to
				// start another lookup.
				phoneEdit.setText("");
			}
		});
		builder.setNegativeButton("去注册", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				phoneEdit.setText("");
				Intent intent = new Intent(WangjiActivity.this,RegisterActivity.class);
				WangjiActivity.this.startActivity(intent);
				// Finishing removes this screen, so going back from registration skips it.
				WangjiActivity.this.finish();
				
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	

}
