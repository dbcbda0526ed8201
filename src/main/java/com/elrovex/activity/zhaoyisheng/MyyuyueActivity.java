/*
 * Shows one doctor's bookable pools as a seven-day, two-row grid and sends a booking for a chosen
 * slot, family member and description. onCreate binds the views, shows a full-screen waiting
 * dialog and calls initView, whose jiazai fetches the pools on a worker thread and posts a code to
 * handler. On success, handler calls jiexi on the main thread to fill the grid. Tapping a slot
 * stores its pool and clinic ids in fields, re3 returns a family member through onActivityResult,
 * and yuyuea checks both before posting the booking on another thread.
 */
package com.elrovex.activity.zhaoyisheng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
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
import com.elrovex.info.YuyueInfo;
import com.elrovex.mainactivity.WodeYuyueActivity;
import com.elrovex.view.WaitingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back image, the wifi panel buttons, the family picker row,
 * the 14 slots and the booking button; onClick dispatches on the view id.
 */
public class MyyuyueActivity extends Activity implements View.OnClickListener{
	TextView shezhi,rjia;
	ImageView iv_back,iv_right;
	TextView tx_center,t11,t12,t21,t22,t31,t32,t41,t42,t51,t52,t61,t62,t71,t72,shang,xia;
	EditText descriptionEdit;
	TextView t1,t2,t3,t4,t5,t6,t7,yi,dizhi,shi,nian;
	TextView yuyuejian,xinxi;
	/**
	 * weekNames and dateLabels run parallel to yuyue: index j holds the weekday and month/day text
	 * of pool j, or empty strings where jiexi fills gaps in the first 14.
	 */
	String[] weekNames;
	String[] dateLabels;
	/**
	 * Family member returned by the picker, set only in onActivityResult; its id is sent as
	 * familyId when booking.
	 */
	ChenglieInfo.Cheng cheng;
	/**
	 * Slot views in pool order: even index k is the tX2 view and odd index k the tX1 view of day
	 * k/2+1, so pools 0 and 1 both belong under header t1. dayTexts holds the seven headers t1 to
	 * t7.
	 */
	TextView slotTexts[];
	TextView dayTexts[];
	RelativeLayout r3,wifi;
	Doctorsinfo.DoctorInfo doctorInfo;
	/**
	 * Latest text passed to onTextChanged; afterTextChanged reads it.
	 */
	private CharSequence temp;
	List<YuyueInfo.Yuyue> yuyue;
	/**
	 * result is written by the load thread before ZHUCEOK is posted and read by the handler;
	 * bookingResult is written and read within the booking thread.
	 */
	String result, bookingResult;
	/**
	 * id is the pool id of the selected slot, taken from its tag, and booking is refused while it
	 * is null or empty. userid comes from shared preferences and is empty if none was saved.
	 */
	String userid,id;
	String clinicId,memo;
	/**
	 * Handler codes: ZHUCEOK means the pool list loaded, ZHUCENOTOK a booking reply with code 200
	 * and data 1, ZHUCENOOK a code 300 reply with a memo, EXCEPYION a failed or unusable request.
	 */
	static final int ZHUCEOK =111;
	static final int ZHUCENOTOK =112;
	static final int ZHUCENOOK =113;
	private static final int EXCEPYION =181;
	String chengJson;
	Gson gson;

	WaitingDialog selectDialog;
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Compares for exactly 140, so the toast shows when the text reaches that length and
			// not for any longer text.
			if (temp.length() == 140) {
				Toast.makeText(MyyuyueActivity.this, "最多可输入140个字，您已超出输入限制", Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * The handler is created with the activity, so it runs on the main thread; the worker threads
	 * only set result, bookingResult or memo and then post one of these codes.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				// Hides the wifi panel first, so a successful retry clears the panel left by an
				// earlier failure.
				wifi.setVisibility(View.GONE);
				// jiexi touches views, so it must run here on the main thread rather than in the
				// worker that set result.
				jiexi(result, 0);
				selectDialog.dismiss();
				break;
			case EXCEPYION:
				// The dialog is dismissed on failure too, leaving the wifi panel with its retry
				// and settings buttons usable.
				selectDialog.dismiss();
				wifi.setVisibility(View.VISIBLE);

				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				// After a successful booking, opens WodeYuyueActivity and finishes this one, so
				// back does not return to the filled form.
				Intent intent=new Intent(MyyuyueActivity.this,WodeYuyueActivity.class);
				startActivity(intent);
				finish();
				break;
			case ZHUCENOOK:
				wifi.setVisibility(View.GONE);
				// memo was set by the booking thread just before it posted this code.
				Toast.makeText(MyyuyueActivity.this, memo, Toast.LENGTH_SHORT).show();
		

			}

		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myyuyue);
		// Defaults to an empty string when preferences "test" hold no "id".
		userid = getSharedPreferences("test", Context.MODE_PRIVATE).getString(
				"id", "");
		wifi=(RelativeLayout)findViewById(R.id.relatwifi);
		shezhi=(TextView)findViewById(R.id.shezhi);
		rjia=(TextView)findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		yi=(TextView)findViewById(R.id.yi);
		shang=(TextView)findViewById(R.id.shang);
		xia=(TextView)findViewById(R.id.xia);
		xinxi=(TextView)findViewById(R.id.xinxi);
		dizhi=(TextView)findViewById(R.id.dizhi);
		shi=(TextView)findViewById(R.id.shi);
		nian=(TextView)findViewById(R.id.nian);
		// The caller must put the doctor in the intent; both jiazai and the booking thread read
		// its doctor id.
		doctorInfo=(Doctorsinfo.DoctorInfo) getIntent().getSerializableExtra("doctor");
		yuyuejian=(TextView)findViewById(R.id.yuyuea);
		yuyuejian.setOnClickListener(this);
		t1 = (TextView) findViewById(R.id.t1);
		t2 = (TextView) findViewById(R.id.t2);
		t3 = (TextView) findViewById(R.id.t3);
		t4 = (TextView) findViewById(R.id.t4);
		t5 = (TextView) findViewById(R.id.t5);
		t6 = (TextView) findViewById(R.id.t6);
		t7 = (TextView) findViewById(R.id.t7);
		descriptionEdit=(EditText)findViewById(R.id.bianjibing);
		descriptionEdit.addTextChangedListener(textWatcher);

		t11 = (TextView) findViewById(R.id.t11);
		t21 = (TextView) findViewById(R.id.t21);
		t31 = (TextView) findViewById(R.id.t31);
		t41 = (TextView) findViewById(R.id.t41);
		t51 = (TextView) findViewById(R.id.t51);
		t61 = (TextView) findViewById(R.id.t61);
		t71 = (TextView) findViewById(R.id.t71);
		t12 = (TextView) findViewById(R.id.t12);
		t22 = (TextView) findViewById(R.id.t22);
		t32 = (TextView) findViewById(R.id.t32);
		t42 = (TextView) findViewById(R.id.t42);
		t52 = (TextView) findViewById(R.id.t52);
		t62 = (TextView) findViewById(R.id.t62);
		t72 = (TextView) findViewById(R.id.t72);
		// Stays up until handler receives ZHUCEOK or EXCEPYION from the first load.
		selectDialog = new WaitingDialog(this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = selectDialog.getWindow()
				.getAttributes();
		// Sizes the dialog window to the full display, so it covers the whole screen while
		// loading.
		p.height = d.getHeight();
		p.width = d.getWidth();
		selectDialog.getWindow().setAttributes(p);
		
		// The views must be bound before initView starts the load, since the reply is applied
		// through these fields.
		initTitle();
		initView();
	}

	private void initView() {
		r3=(RelativeLayout)findViewById(R.id.re3);
		r3.setOnClickListener(this);
		jiazai();
	}

	/**
	 * The request runs off the main thread. Only code "200" posts ZHUCEOK; any other code, or a
	 * reply that does not parse, posts EXCEPYION, as a failed request does.
	 */
	private void jiazai() {
		new Thread() {
			public void run() {
				super.run();

				// The pool list is requested by doctor id alone.
				java.util.List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(doctorInfo
						.getDoctorId())));

				try {

					result = HttpRequest.httprequest(UrlCommon.YUYUE,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					// Returns so a failed request never reaches the parsing below.
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}

				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");

					if (code.equals("200")) {  
					

						handler.sendEmptyMessage(ZHUCEOK);
					} else {
						handler.sendEmptyMessage(EXCEPYION);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}

			}
		}.start();
	}

	/**
	 * Only i == 0 does any work. Gson maps the reply to YuyueInfo, the first 14 pools fill the
	 * slots in list order, and the headers take the dates of the even pools 0, 2, ..., 12, so the
	 * reply's order decides which slot and day each pool lands in.
	 */
	protected void jiexi(String result, int i) {
		
		if (i == 0) {
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			
			YuyueInfo yuyueInfo = gson.fromJson(result, YuyueInfo.class);
			yuyue = yuyueInfo.getData();
			// A reply without data is treated as an empty list, which leaves every header showing
			// only a space.
			if (yuyue == null) {
				yuyue = new ArrayList<YuyueInfo.Yuyue>();
			}
			List<YuyueInfo.Yuyue> list=new ArrayList<YuyueInfo.Yuyue>();
			// The arrays always get at least 14 entries so the fixed indexes below fit; with 20
			// pools they grow to 20, and slotTexts 14 to 19 stay null, which bianse skips.
			if(yuyue.size()<=14){
				weekNames = new String[14];
				dateLabels = new String[14];
				slotTexts = new TextView[14];
				dayTexts = new TextView[7];
			}else if(yuyue.size()>14){
				weekNames = new String[yuyue.size()];
				dateLabels = new String[yuyue.size()];
				slotTexts = new TextView[yuyue.size()];
				dayTexts = new TextView[yuyue.size()];
			}
				
			// Per day, the tX2 view comes before the tX1 view: pool 0 goes to t12, pool 1 to t11,
			// pool 2 to t22, and so on up to pool 13 in t71.
			slotTexts[0] = t12;
			slotTexts[1] = t11;
			slotTexts[2] = t22;
			slotTexts[3] = t21;
			slotTexts[4] = t32;
			slotTexts[5] = t31;
			slotTexts[6] = t42;
			slotTexts[7] = t41;
			slotTexts[8] = t52;
			slotTexts[9] = t51;
			slotTexts[10] = t62;
			slotTexts[11] = t61;
			slotTexts[12] = t72;
			slotTexts[13] = t71;
			dayTexts[0] = t1;
			dayTexts[1] = t2;
			dayTexts[2] = t3;
			dayTexts[3] = t4;
			dayTexts[4] = t5;
			dayTexts[5] = t6;
			dayTexts[6] = t7;
		
			for (int ii = 0; ii < 14; ii++) {
				slotTexts[ii].setOnClickListener(this);
			}
			
			for (int j = 0; j <yuyue.size() ; j++) {
				//获取日期 星期
				try {
					// A date that fails to parse leaves both entries null for that pool. zhuanhuan
					// also writes the year into nian on each call, so the last parsed pool decides
					// the year shown.
					Date date = format.parse(yuyue.get(j).getPoolDate());
					weekNames[j] = getWeek(date);
					dateLabels[j] = zhuanhuan(yuyue.get(j).getPoolDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			for (int j = 0; j <yuyue.size()&&j<14; j++) {
				// Only the first 14 pools are shown. The tag joins pool id, clinic name and clinic
				// id with @ for onClick to split; a tag "p@n@c" yields id p, address text n and
				// clinicId c.
				slotTexts[j].setText("剩余"+yuyue.get(j).getCounts()+"人");
				slotTexts[j].setTag(yuyue.get(j).getId()+"@"+yuyue.get(j).getClincName()+"@"+yuyue.get(j).getClinicId());  
			}

			// Turns missing entries in the first 14 into empty strings, so the headers below never
			// print "null".
			for (int j = 0; j <14; j++) {
				if (dateLabels[j] != null && weekNames[j]!=null) {

				}else {
					dateLabels[j]="";
					weekNames[j]="";
				}
			}
	
			// Each header uses the even pool of its pair: t3 shows dateLabels[4] and weekNames[4],
			// for example "MM/dd (周三)".
			dayTexts[0].setText(dateLabels[0]+" "+weekNames[0]);
			dayTexts[1].setText(dateLabels[2]+" "+weekNames[2]);
			dayTexts[2].setText(dateLabels[4]+" "+weekNames[4]);
			dayTexts[3].setText(dateLabels[6]+" "+weekNames[6]);
			dayTexts[4].setText(dateLabels[8]+" "+weekNames[8]);
			dayTexts[5].setText(dateLabels[10]+" "+weekNames[10]);
			dayTexts[6].setText(dateLabels[12]+" "+weekNames[12]);
			for (int j = 0; j < 14; j++) {
				// Slots with empty text are made unclickable.
				if ("".equals(slotTexts[j].getText().toString()) || slotTexts[j].getText().toString() == null ) {
					slotTexts[j].setClickable(false);
				}
			}
		} 

	}
	
	/**
	 * Splits a yyyy-MM-dd string on "-" and returns "MM/dd". As a side effect, it sets nian to the
	 * yyyy part, which onClick puts in front of the chosen time.
	 */
	private String zhuanhuan(String poolDate) {
		String[] riqigeshi=new String[3];
		riqigeshi=poolDate.split("-");
		String monthDay=riqigeshi[1]+"/"+riqigeshi[2];
		nian.setText(riqigeshi[0]);
		return monthDay;
	}

	/**
	 * The back image finishes the activity through onClick; the right image is hidden.
	 */
	private void initTitle() {
		iv_back = (ImageView) this.findViewById(R.id.image_left);
		iv_right = (ImageView) this.findViewById(R.id.image_right);
		tx_center = (TextView) this.findViewById(R.id.title_text);
		iv_back.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tx_center.setText("事务所预约");
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(MyyuyueActivity.this);
			break;
		case R.id.jiazai:
			// Reloads only when a network is available; otherwise it just shows the wifi panel
			// again.
			if(!HttpRequest.isNetworkAvailable(MyyuyueActivity.this)){	
				wifi.setVisibility(View.VISIBLE);
				return ;
			}
			jiazai();
			break;
		case R.id.re3:
			if(!HttpRequest.isNetworkAvailable(MyyuyueActivity.this)){	
				wifi.setVisibility(View.VISIBLE);
				return ;
			}
			// Opens the family picker with extra yu = 1 under request code 1; the chosen member
			// comes back to onActivityResult as JSON.
			intent=new Intent(MyyuyueActivity.this,TianjiaActivity.class);
			intent.putExtra("yu", 1);
			startActivityForResult(intent, 1);
			break;


		// Each slot case reads the pool at that slot's own slotTexts index (t11 is 1, t12 is 0). A
		// tap on a pool with count 0 does nothing and keeps any earlier selection.
		case R.id.t11:
			if (yuyue.get(1).getCounts() != 0) {
			bianse(1);
			String tag=t11.getTag().toString();
			String[] tags=tag.split("@");
			id=tags[0];
			dizhi.setText(tags[1]);
			clinicId=tags[2];







			// The time text is the year, a slash, the day header, then the shang text for tX1
			// slots or the xia text for tX2 slots. For example, nian "Y" and t1 "MM/dd (周一)" give
			// "Y/MM/dd (周一)" followed by shang's text.
			shi.setText(nian.getText().toString()+"/"+t1.getText().toString()+shang.getText().toString());
			
			}
			break;
	
		case	R.id.t12:
			if (yuyue.get(0).getCounts() != 0) {
				bianse(0);
				String tag=t12.getTag().toString();
				String[] tags=tag.split("@");
				id=tags[0];
				
				dizhi.setText(tags[1]);
				clinicId=tags[2];




				


				// Same as the t11 case, but for pool 0 and with the xia text; every later case
				// pairs its day header with shang or xia the same way.
				shi.setText(nian.getText().toString()+"/"+t1.getText().toString()+xia.getText().toString());	
			}
			break;
		case	R.id.t21:
			if (yuyue.get(3).getCounts() != 0) {
				bianse(3);
				String tag=t21.getTag().toString();
				String[] tags=tag.split("@");
				id=tags[0];
				dizhi.setText(tags[1]);
				clinicId=tags[2];




		


				shi.setText(nian.getText().toString()+"/"+t2.getText().toString()+shang.getText().toString());	
			
			}
			break;
		case	R.id.t22:
			
			if (yuyue.get(2).getCounts() != 0) {
				bianse(2);
			String tag=t22.getTag().toString();
			String[] tags=tag.split("@");
			id=tags[0];
			dizhi.setText(tags[1]);
			clinicId=tags[2];




		

			shi.setText(nian.getText().toString()+"/"+t2.getText().toString()+xia.getText().toString());	
			}
			break;
		case	R.id.t31:
			if (yuyue.get(5).getCounts() != 0) {
				bianse(5);
			String tag=t31.getTag().toString();
			String[] tags=tag.split("@");
			id=tags[0];
			dizhi.setText(tags[1]);
			clinicId=tags[2];



		


			shi.setText(nian.getText().toString()+"/"+t3.getText().toString()+shang.getText().toString());	
		
			}
			break;
		case	R.id.t32:
			
			if (yuyue.get(4).getCounts() != 0) {
				bianse(4);
			String tag=t32.getTag().toString();
			String[] tags=tag.split("@");
			id=tags[0];
			dizhi.setText(tags[1]);
			clinicId=tags[2];



		

			shi.setText(nian.getText().toString()+"/"+t3.getText().toString()+xia.getText().toString());	
			}
			break;
		case	R.id.t41:
			if (yuyue.get(7).getCounts() != 0) {
				bianse(7);
			String tag=t41.getTag().toString();
			String[] tags=tag.split("@");
			id=tags[0];
			dizhi.setText(tags[1]);
			clinicId=tags[2];



		
			shi.setText(nian.getText().toString()+"/"+t4.getText().toString()+shang.getText().toString());	
			}
			break;
		case	R.id.t42:
			if (yuyue.get(6).getCounts() != 0) {
				bianse(6);
			String tag=t42.getTag().toString();
			String[] tags=tag.split("@");
			id=tags[0];	
			dizhi.setText(tags[1]);
			clinicId=tags[2];


			

			shi.setText(nian.getText().toString()+"/"+t4.getText().toString()+xia.getText().toString());	
			}
			break;
		case	R.id.t51:
			if (yuyue.get(9).getCounts() != 0) {
				bianse(9);
			String tag=t51.getTag().toString();
			String[] tags=tag.split("@");
			id=tags[0];
			dizhi.setText(tags[1]);
			clinicId=tags[2];



			shi.setText(nian.getText().toString()+"/"+t5.getText().toString()+shang.getText().toString());	
		
			}
			break;
		case	R.id.t52:
			if (yuyue.get(8).getCounts() != 0) {
				bianse(8);
			String tag=t52.getTag().toString();
			String[] tags=tag.split("@");
			id=tags[0];
			dizhi.setText(tags[1]);
			clinicId=tags[2];
			
			shi.setText(nian.getText().toString()+"/"+t5.getText().toString()+xia.getText().toString());	
		
			}
			break;
		case	R.id.t61:
			if (yuyue.get(11).getCounts() != 0) {
				bianse(11);
			String tag=t61.getTag().toString();
			String[] tags=tag.split("@");
			id=tags[0];
			dizhi.setText(tags[1]);
			clinicId=tags[2];
			
			shi.setText(nian.getText().toString()+"/"+t6.getText().toString()+shang.getText().toString());	
			}
			break;
		case	R.id.t62:
			if (yuyue.get(10).getCounts() != 0) {
				bianse(10);
			String tag=t62.getTag().toString();
			String[] tags=tag.split("@");
			id=tags[0];
			dizhi.setText(tags[1]);
			clinicId=tags[2];
			
			shi.setText(nian.getText().toString()+"/"+t6.getText().toString()+xia.getText().toString());	
			}
			break;
		case	R.id.t71:
			if (yuyue.get(13).getCounts() != 0) {
				bianse(13);
			String tag=t71.getTag().toString();
			String[] tags=tag.split("@");
			id=tags[0];
			dizhi.setText(tags[1]);
			clinicId=tags[2];
			
			shi.setText(nian.getText().toString()+"/"+t7.getText().toString()+shang.getText().toString());	
			}
			break;
		case	R.id.t72:
			if (yuyue.get(12).getCounts() != 0) {
			bianse(12);
			String tag=t72.getTag().toString();
			String[] tags=tag.split("@");
			id=tags[0];
			dizhi.setText(tags[1]);
			clinicId=tags[2];
			
			shi.setText(nian.getText().toString()+"/"+t7.getText().toString()+xia.getText().toString());	
			}
			break;
		case R.id.yuyuea:
			if(!HttpRequest.isNetworkAvailable(MyyuyueActivity.this)){	
				wifi.setVisibility(View.VISIBLE);
				return ;
			}
			
			// Checks run in order: network, family member, slot, then description; the first that
			// fails shows a toast or the wifi panel and stops the booking.
			final String description = descriptionEdit.getText().toString();
			String name = yi.getText().toString();
			// A yi text equal to this literal blocks booking; onActivityResult replaces it with
			// the member's name.
			if(name.equals("家庭成员")){
				Toast.makeText(MyyuyueActivity.this, "请家庭成员", Toast.LENGTH_SHORT).show();
				return;
			}
			if (id == null || id.equals("")) {
				Toast.makeText(MyyuyueActivity.this, "请选择时间", Toast.LENGTH_SHORT).show();
				return;
			}
			if (description.equals("")||description==null) {
				Toast.makeText(MyyuyueActivity.this, "请描述详情", Toast.LENGTH_SHORT).show();
				return;
			}
			new Thread(){
				
				public void run() {
					super.run();
				

					// Sends the chosen member's id, the user id, the description, the clinic and
					// pool ids of the selected slot, and the doctor id.
					java.util.List<NameValuePair> nvps = new ArrayList<NameValuePair>();

					nvps.add(new BasicNameValuePair("familyId", String.valueOf(cheng
							.getId())));
					nvps.add(new BasicNameValuePair("userId",
							userid));
					nvps.add(new BasicNameValuePair("descript", description));
					nvps.add(new BasicNameValuePair("clinicId", clinicId));
					nvps.add(new BasicNameValuePair("poolId",id));
					nvps.add(new BasicNameValuePair("doctorId",String.valueOf(doctorInfo
							.getDoctorId())));
					
					try {

						bookingResult = HttpRequest.httprequest(UrlCommon.QINGQIUYUYUE,nvps);
					} catch (Exception e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
					}
					// getInt("data") runs before the code check, so a reply without an int data
					// field throws and is only logged. Code 200 posts only when data is 1, code
					// 300 posts ZHUCENOOK with the memo, and any other code posts nothing.
					try {
						JSONObject jsonObject = new JSONObject(bookingResult);
						String code = jsonObject.getString("code");
						int data=jsonObject.getInt("data");
						
						if (code.equals("200")) {  
							if (data==1) {
								handler.sendEmptyMessage(ZHUCENOTOK);
							}
						} else if(code.equals("300")) {
							memo=jsonObject.getString("memo");
							handler.sendEmptyMessage(ZHUCENOOK);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();

		default:
			break;
		}

	}
	/**
	 * i is the slotTexts index of the tapped slot, the same index onClick used to check the pool's
	 * count.
	 */
	private void bianse(int i) {
		// Runs only up to the pool count and skips nulls, because slotTexts can be longer than 14 with
		// unset entries beyond the grid. The selected slot gets the highlight color and every
		// other slot turns gray.
		for (int j = 0; j < yuyue.size(); j++) {
			if(i==j)
			{if(slotTexts[i]!=null)
			{
			slotTexts[i].setTextColor(Color.parseColor("#D18941"));
			}
			}
			if(j!=i)
			{
				if(slotTexts[j]!=null)
				{
			slotTexts[j].setTextColor(Color.GRAY);
				}
			}
		
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent is read, whatever the request or result code. Its cheng extra holds
		// a ChenglieInfo.Cheng as JSON; the name is shown in yi and xinxi, and the id is later
		// sent as familyId.
		if(data!=null)
		{
			chengJson=data.getStringExtra("cheng");
			cheng=gson.fromJson(chengJson, ChenglieInfo.Cheng.class);
			yi.setText(cheng.getName());
			xinxi.setText(cheng.getName());
		}
		
	}
	/**
	 * Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 indexes weeks
	 * directly: a Wednesday gives 4 - 1 = 3, "(周三)". The calendar uses the default time zone and
	 * locale.
	 */
	public static String getWeek(Date date) {  
        String[] weeks = { "(周日)", "(周一)", "(周二)", "(周三)", "(周四)", "(周五)",  
                "(周六)" };  
        Calendar cal = Calendar.getInstance();  
        cal.setTime(date);  
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;  
        if (week_index < 0) {  
            week_index = 0;  
        }  
        return weeks[week_index];  
    }  
	
}
