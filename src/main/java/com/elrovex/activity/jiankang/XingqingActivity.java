/*
 * Shows the details of one visit record, passed as JSON in the "json" extra, and opens the rating
 * or feedback screen for it. Both screens receive the record serialized back to JSON with the same
 * Gson instance. Rating is offered only while the record's isJudged value is not 1.
 */
package com.elrovex.activity.jiankang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.jiuzhen.FankuiliaoActivity;
import com.elrovex.activity.jiuzhen.PingjiaActivity;
import com.elrovex.clinic.R;
import com.elrovex.info.JiuzhenInfo;

public class XingqingActivity extends Activity implements View.OnClickListener {
	/**
	 * 头布局
	 */
	ImageView iv_left;
	ImageView iv_right;
	TextView tv_center;

	TextView idText, doctorText, clinicText, userText, familyText, dateText;
	TextView bianhua;// 判断是否评过价
	LinearLayout ratingRow, feedbackRow;// 评价、反馈
	JiuzhenInfo.Jilu jilu;
	Gson gson;
	String json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiangqing);
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		json = getIntent().getStringExtra("json");
		
		// Parsed once here; initView and onClick both read jilu, so it must be set before initView
		// runs.
		jilu = gson.fromJson(json, JiuzhenInfo.Jilu.class);
		initView();
	}

	private void initView() {
		bianhua = (TextView) findViewById(R.id.bianhua);
		ratingRow = (LinearLayout) findViewById(R.id.linearlay1);
		feedbackRow = (LinearLayout) findViewById(R.id.linearlay2);
		feedbackRow.setOnClickListener(this);
		
		if(jilu.getIsJudged() == 1){  //判断评论与否
			bianhua.setText("已评价");
			ratingRow.setClickable(false);
		}
		
		// setOnClickListener makes ratingRow clickable again, so the setClickable(false) above does not
		// stop taps. The isJudged check in onClick does.
		ratingRow.setOnClickListener(this);
		idText = (TextView) findViewById(R.id.ding);
		doctorText = (TextView) findViewById(R.id.dname);
		clinicText = (TextView) findViewById(R.id.cname);
		userText = (TextView) findViewById(R.id.user);
		familyText = (TextView) findViewById(R.id.huanzhe);
		dateText = (TextView) findViewById(R.id.shijian);

		// Appending "" makes the id a String, so setText shows it as text rather than treating a
		// number as a resource id.
		idText.setText(jilu.getId()+"");
		doctorText.setText(jilu.getDoctorName());
		clinicText.setText(jilu.getClinicName());
		familyText.setText(jilu.getFamilyName());
		dateText.setText(jilu.getVisitDate());
		/**
		 * 头布局
		 */
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);

		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);

		iv_left.setOnClickListener(this);
		tv_center.setText("服务详情");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.linearlay1: //评价
			// For an unrated record the rating screen opens and this one finishes, so going back
			// skips this screen and its "not rated" label; the feedback case below keeps this
			// screen open.
			if(jilu.getIsJudged() != 1){
				Intent intent = new Intent(this, PingjiaActivity.class);
				intent.putExtra("json", gson.toJson(jilu));
				startActivity(intent);
				finish();
			}
			
			break;
		case R.id.linearlay2: //反馈
			
			Intent intent = new Intent(this, FankuiliaoActivity.class);
			intent.putExtra("json", gson.toJson(jilu));
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
