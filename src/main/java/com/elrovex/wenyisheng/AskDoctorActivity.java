/*
 * Posts one written question on a worker thread and reacts to the answer on the main thread.
 * onCreate reads the target doctor from the intent and the user and default member from the "test"
 * prefs, and builds one reusable waiting dialog. Submitting fills question and calls tijiao, which
 * sends handler one of three codes. Only the success code opens AskDoctorsActivitytwo with the new
 * consultation id and closes this screen. A member picked through r1 replaces familyId and
 * familyName before the next submit.
 */
package com.elrovex.wenyisheng;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.jiankang.TianjiaActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.ChenglieInfo;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 问医生: the user writes a question for one family member, to the doctor in the "list" extra, or to
 * every doctor when that DoctorInfo is empty (doctorId 0, from HomeActivity). A question that is
 * taken opens its thread in AskDoctorsActivitytwo.
 */
public class AskDoctorActivity extends Activity implements View.OnClickListener {
	TextView tv_center, doctor, name, tijiao, shezhi, rjia;
	ImageView iv_left, iv_right;
	RelativeLayout r1, wifi;
	EditText wenti;
	Doctorsinfo.DoctorInfo doctorInfo;
	/**
	 * The worker thread and the success branch of handler read question, familyId and familyName.
	 * They hold whatever was set last before the submit.
	 */
	String userId, familyId, familyName, question;
	/**
	 * The worker thread writes creditId on a "200" answer before it sends ZHUCEOK, so handler
	 * finds it already set when it passes it on.
	 */
	int creditId;
	Gson gson;
	WaitingDialog selectDialog;
	/**
	 * These are the message codes the worker thread sends to handler: EXCEPYION when the request
	 * throws, ZHUCEOK when the code is "200", and ZHUCENOTOK for any other code.
	 */
	private static final int EXCEPYION = 181;
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();

		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_center.setText("问医生");
		iv_left.setOnClickListener(this);

		// The caller must pass a DoctorInfo in "list". Its doctorId is read here for the label and
		// read again when the question is posted.
		doctorInfo = (Doctorsinfo.DoctorInfo) getIntent().getSerializableExtra("list");
		doctor = (TextView) findViewById(R.id.doctor);
		// An empty DoctorInfo has doctorId 0: the question goes to every doctor.
		if (doctorInfo.getDoctorId() == 0) {
			doctor.setText("提问对象：全部大师");
		} else {
			doctor.setText("提问对象：" + doctorInfo.getDoctorName());
		}

		// The question is for the user's own member until another is picked.
		SharedPreferences sharedPreferences = getSharedPreferences("test", Activity.MODE_PRIVATE);
		userId = sharedPreferences.getString("id", "");
		familyId = sharedPreferences.getString("familyId", "");
		familyName = sharedPreferences.getString("nicname", "");
		// An empty stored nickname is shown as 自己. familyId keeps its stored value in either case.
		if (familyName.equals("")) {
			familyName = "自己";
		}
		r1 = (RelativeLayout) findViewById(R.id.r1);
		name = (TextView) findViewById(R.id.name);
		name.setText("患者：" + familyName);
		r1.setOnClickListener(this);

		wenti = (EditText) findViewById(R.id.wenti);
		tijiao = (TextView) findViewById(R.id.tijiao);
		tijiao.setOnClickListener(this);
		// One dialog serves every submit: it is shown before each post and dismissed in every
		// handler branch. A touch outside it does not close it.
		selectDialog = new WaitingDialog(this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * The no-argument Handler is created during construction, so it is bound to the main thread's
	 * looper. That is why views and startActivity can be used here while the worker thread only
	 * sends codes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				// Each branch sets the relatwifi panel. It is hidden once the server has answered
				// and shown only when the request itself threw.
				wifi.setVisibility(View.GONE);
				selectDialog.dismiss();
				// The new consultation opens with the question and the doctors' replies.
				Intent intent = new Intent(AskDoctorActivity.this, AskDoctorsActivitytwo.class);
				intent.putExtra("creditId", creditId);
				intent.putExtra("question", question);
				intent.putExtra("familyName", familyName);
				// familyId leaves this screen as an int. It is parsed from the string kept from
				// prefs or from the picked member.
				intent.putExtra("familyId", Integer.parseInt(familyId));
				startActivity(intent);
				finish();
				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				selectDialog.dismiss();
				Toast.makeText(AskDoctorActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				break;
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
		// The network panel's retry (jiazai) falls through to the same path as tijiao, so it
		// re-reads the text box and posts again.
		case R.id.jiazai:
		case R.id.tijiao:
			question = wenti.getText().toString().trim();
			// trim runs first, so a question made only of spaces counts as empty and no request is
			// made.
			if (question.equals("")) {
				Toast.makeText(this, "请输入您的问题", Toast.LENGTH_SHORT).show();
				return;
			}
			selectDialog.show();
			tijiao();
			break;
		case R.id.r1:
			// "yu" 3: TianjiaActivity gives the tapped member back with result code 3.
			Intent intent = new Intent(this, TianjiaActivity.class);
			intent.putExtra("yu", 3);
			startActivityForResult(intent, 3);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 3 changes the member. A pick that returns no data or another code keeps
		// the current one. The member comes back as JSON in "cheng" and is parsed with the Gson
		// made in onCreate.
		if (data != null && resultCode == 3) {
			ChenglieInfo.Cheng cheng = gson.fromJson(data.getStringExtra("cheng"), ChenglieInfo.Cheng.class);
			// The numeric id is kept as a string, like the prefs value it replaces. It is parsed
			// back to an int only on success.
			familyId = String.valueOf(cheng.getId());
			familyName = cheng.getName();
			name.setText("患者：" + familyName);
		}
	}

	/**
	 * Posts the question; "data" of the answer is the new consultation's id.
	 */
	private void tijiao() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("familyId", familyId));
				// typeId 1: a written question (the doctor screens log a phone call with 2).
				nvps.add(new BasicNameValuePair("typeId", String.valueOf(1)));
				nvps.add(new BasicNameValuePair("contents", question));
				// A question for every doctor is sent with doctorId 0.
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(doctorInfo.getDoctorId())));
				String result = null;
				try {
					result = HttpRequest.httprequest(UrlCommon.WENXIAYIBU, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					// On a failed request the panel is shown. result stays null, so the parse
					// below fails into the second catch and no other code is sent.
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jo = new JSONObject(result);
					// getString converts a numeric code to text, so code 200 in the JSON matches
					// whether it was sent as a number or as a string.
					if (jo.getString("code").equals("200")) {
						creditId = jo.getInt("data");
						handler.sendEmptyMessage(ZHUCEOK);
					} else {
						handler.sendEmptyMessage(ZHUCENOTOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
