/*
 * Shows one service record passed as JSON in the "gson" extra, together with doctor, clinic and
 * family ids and names, and lets the user send feedback, share, or move the record to another
 * family member. onCreate parses the record and fills the views, and onClick dispatches the
 * title-bar and panel taps. The move button starts TianjiaActivity for a result; the returned
 * member replaces familyId and yidong posts the move on a worker thread. A failed request reaches
 * the handler, which shows the network panel on the main thread.
 */
package com.elrovex.activity.jiankang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.jiuzhen.FankuiliaoActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.BinglisInfo;
import com.elrovex.info.ChenglieInfo;
import com.elrovex.info.JiuzhenInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 病例项
 * 
 */
public class BinglixiangActivity extends Activity implements View.OnClickListener {

	ImageView iv_left, iv_right, iv_right1;
	TextView tv_center;
	/**
	 * Message code posted by the worker thread in yidong when the HTTP call throws.
	 */
	private static final int EXCEPYION = 181;
	TextView recordText, nameText, chiefText, diagnosisText, treatmentText, feedbackText, tyisheng, tshejiao;
	/**
	 * Parsed from the "gson" extra; its dcid is the record id used both for feedback and for the
	 * move request.
	 */
	BinglisInfo.Bingli bingli;
	Gson gson;
	/**
	 * True while the two share options are hidden; onClick flips it on each tap of the share icon.
	 */
	boolean hide = true;
	String result, familyId, usenumber, doctorId, clinicId, familyName,
			doctorName, clinicName;
	TextView doctor_name, clinic_name;
	ChenglieInfo.Cheng cheng;
	TextView shezhi, rjia;

	// hander异常处理
	Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the activity, the
		// main thread, so views can be changed here even though the message comes from a worker
		// thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 异常处理
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	RelativeLayout wifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binglixiang);
		GsonBuilder builder = new GsonBuilder();
		// Gson双向解析
		gson = builder.create();
		Intent intent = getIntent();
		String bingliJson = intent.getStringExtra("gson");
		// 大夫ID
		doctorId = intent.getStringExtra("doctorId");
		// 事务所ID
		clinicId = intent.getStringExtra("clinicId");
		// 家庭ID
		familyId = intent.getStringExtra("familyId");
		// 家庭姓名
		familyName = intent.getStringExtra("familyName");

		doctorName = intent.getStringExtra("doctorName");
		clinicName = intent.getStringExtra("clinicName");

		// Every record field shown below comes from this object, so the "gson" extra must hold a
		// serialized BinglisInfo.Bingli.
		bingli = gson.fromJson(bingliJson, BinglisInfo.Bingli.class);
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		clinic_name = (TextView) findViewById(R.id.clinic_name);
		doctor_name.setText("大    师：" + doctorName);
		clinic_name.setText("事务所：" + clinicName);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi=(TextView)findViewById(R.id.shezhi);
		rjia=(TextView)findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// 登录信息
		usenumber = getSharedPreferences("test", Activity.MODE_PRIVATE)
				.getString("name", "");
		// 左边图片
		iv_left = (ImageView) findViewById(R.id.image_left);
		// 右边按钮
		iv_right = (ImageView) findViewById(R.id.image_right);
		iv_right1 = (ImageView) findViewById(R.id.image_right1);
		iv_right1.setImageResource(R.drawable.yidong);
		iv_right1.setOnClickListener(this);
		// The move button and the share toggle (iv_right) are both shown in the title bar.
		iv_right1.setVisibility(View.VISIBLE);
		iv_right.setVisibility(View.VISIBLE);
		// 中间文字
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setImageResource(R.drawable.fenxiang);
		tv_center.setText("服务详情");
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);

		recordText = (TextView) findViewById(R.id.binglihao);
		nameText = (TextView) findViewById(R.id.name);
		chiefText = (TextView) findViewById(R.id.bingmiao);
		diagnosisText = (TextView) findViewById(R.id.yizhen);
		treatmentText = (TextView) findViewById(R.id.zhialiao);
		feedbackText = (TextView) findViewById(R.id.faqifankui);
		feedbackText.setOnClickListener(this);
		// The name line uses the familyName extra rather than a field of the record.
		recordText.setText("服务号：" + bingli.getRecordName());
		nameText.setText("姓名：" + familyName);
		chiefText.setText(bingli.getChief());
		diagnosisText.setText(bingli.getDiagnosis());
		treatmentText.setText(bingli.getTreatMent());
		tyisheng = (TextView) findViewById(R.id.yisheng);
		tshejiao = (TextView) findViewById(R.id.shejiao);
		tyisheng.setVisibility(View.GONE);
		tshejiao.setVisibility(View.GONE);
		tshejiao.setOnClickListener(this);
		tyisheng.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.image_right:
			// Toggles both share options together, so they are always both shown or both hidden.
			if (hide == true) {
				tshejiao.setVisibility(View.VISIBLE);
				tyisheng.setVisibility(View.VISIBLE);
				hide = false;
			} else {
				tshejiao.setVisibility(View.GONE);
				tyisheng.setVisibility(View.GONE);
				hide = true;
			}
			break;
		case R.id.image_right1:
			Intent memberIntent = new Intent(this, TianjiaActivity.class);
			// Request code 10 is passed, but onActivityResult does not check it, so any returned
			// Intent with a "cheng" extra is taken as the chosen member.
			memberIntent.putExtra("yu", 10);
			this.startActivityForResult(memberIntent, 10);

			break;
		case R.id.yisheng:
			// 把json包解析还给页面
			Intent shareIntent = new Intent(this, RijiFengxiangActivity.class);
			// The same Gson instance re-serializes the record, so RijiFengxiangActivity receives
			// it in the shape that was parsed here.
			shareIntent.putExtra("rijitiao", gson.toJson(bingli));
			this.startActivity(shareIntent);

			break;
		case R.id.shejiao:
			// 社交分享
			showShare();

			break;
		case R.id.faqifankui:
			// 当点击faqifankui时，传递一个id灌入json里，直接跳转到反馈页面显示医生名字、事务所姓名
			JiuzhenInfo jiuzhenInfo = new JiuzhenInfo();
			JiuzhenInfo.Jilu jilu = jiuzhenInfo.new Jilu();
			// The feedback entry reuses the record's dcid as its id.
			jilu.setId(bingli.getDcid());
			// familyId, clinicId and doctorId must be decimal integer strings, because
			// Integer.valueOf throws NumberFormatException otherwise; after a move, familyId holds
			// the chosen member's id.
			jilu.setFamilyId(Integer.valueOf(familyId));
			// 事务所ID
			jilu.setClinicId(Integer.valueOf(clinicId));
			// 大夫ID
			jilu.setDoctorId(Integer.valueOf(doctorId));
			jilu.setClinicName(clinicName);

			jilu.setDoctorName(doctorName);

			jilu.setFamilyName(familyName);

			Intent intent = new Intent(this, FankuiliaoActivity.class);
			intent.putExtra("json", gson.toJson(jilu));
			this.startActivity(intent);

			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		case R.id.jiazai:
			// Only hides the network panel; no request is sent again from here.
			wifi.setVisibility(View.GONE);

			break;
		}
	}

	private void showShare() {
		// ShareSDK is initialized on every call, then OnekeyShare is filled with fixed title,
		// text, image and link values and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// Turns off single sign-on through an installed client during authorization.
		oks.disableSSOWhenAuthorize();

		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://sharesdk.cn");
		oks.setText("我是分享文本");
		oks.setImagePath("/sdcard/test.jpg");
		oks.setUrl("http://sharesdk.cn");
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");

		oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/05/21/oESpJ78_533x800.jpg");
		oks.show(this);
	}

	// 返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker finishes without setting a result, and then nothing
		// changes.
		if (data != null) {
			String chengJson = data.getStringExtra("cheng");
			cheng = gson.fromJson(chengJson, ChenglieInfo.Cheng.class);
			// familyId is replaced before yidong runs, so the move request and any later feedback
			// use the chosen member's id.
			familyId = String.valueOf(cheng.getId());
			yidong();
		}
	}

	// 将病例移到所选家庭成员
	private void yidong() {

		// Network I/O runs on a separate thread because Android forbids it on the main thread.
		new Thread() {
			public void run() {
				super.run();

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// userId, sickName and gender come from the chosen member, while id, doctorId and
				// ClinicId come from the record and the launching extras.
				nvps.add(new BasicNameValuePair("userId", String.valueOf(cheng
						.getUserId())));
				nvps.add(new BasicNameValuePair("id", String.valueOf(bingli
						.getDcid())));
				nvps.add(new BasicNameValuePair("familyId", familyId));
				nvps.add(new BasicNameValuePair("sickName", cheng.getName()));
				// Mobile is the login name stored under "name" in the "test" preferences, or an
				// empty string if none is stored.
				nvps.add(new BasicNameValuePair("Mobile", usenumber));
				nvps.add(new BasicNameValuePair("doctorId", doctorId));
				nvps.add(new BasicNameValuePair("gender", String.valueOf(cheng
						.getGender())));
				nvps.add(new BasicNameValuePair("ClinicId", clinicId));

				try {
					result = HttpRequest
							.httprequest(UrlCommon.YIDONGBINGLI, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					// Shows the network panel through the handler, since this code is not on the
					// main thread.
					handler.sendEmptyMessage(EXCEPYION);
				}

				try {

					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					String data = jsonObject.getString("data");
					JSONObject json = new JSONObject(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
