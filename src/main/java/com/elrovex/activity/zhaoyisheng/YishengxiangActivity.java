/*
 * Shows one doctor's detail screen, built from a Doctorsinfo.DoctorInfo passed in the "list"
 * extra: avatar, tag chips, address, rating, counts and buttons that open related screens. Network
 * work runs on plain threads (jiazaifans, yuyue, panduan, guanzhu, quxiao, shengcheng). Each
 * thread calls HttpRequest.httprequest, stores what it needs in fields and sends a message code to
 * handler, which updates the views on the main thread. onResume reloads the saved user id and
 * name, resets isFirst and starts the fan count and follow-state checks. isFirst and isornot
 * together decide whether a follow-state reply only marks the icon or goes on to quxiao, and any
 * request exception shows the wifi banner.
 */
package com.elrovex.activity.zhaoyisheng;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.mainactivity.LoginActivity;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.FlowLayout;
import com.elrovex.view.ZuheView;
import com.elrovex.wenyisheng.AskDoctorActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class YishengxiangActivity extends Activity implements View.OnClickListener {
	TextView doctorNameText, addressText, scoreText, fensi, renshu, shijian, shezhi,rjia;
	ImageView iv_back, iv_right, guanzhu, doctor_touxiang;
	TextView tx_center;
	RatingBar ratingBar;
	RelativeLayout re1, re2, re3, re4,wifi;
	LinearLayout askLayout, phoneLayout, appointmentLayout;
	ImageView[] im = new ImageView[5];
	TextView[] tv = new TextView[5];
	ImageView biao1, biao2, biao3, biao4, biao5;
	TextView shan1, shan2, shan3, shan4, shan5;
	/**
	 * Doctor shown on this screen, read once in onCreate and handed on as the "list" or "doctor"
	 * extra to each screen opened from here.
	 */
	Doctorsinfo.DoctorInfo doctor;
	ImageLoader imageLoader;
	Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yishengxiangqing);
		// The handler shows this banner whenever a request throws; its shezhi and jiazai buttons
		// are handled in onClick.
		wifi=(RelativeLayout) findViewById(R.id.relatwifi);
		shezhi=(TextView) findViewById(R.id.shezhi);
		rjia=(TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// Read before anything else, because shanchang, the avatar code and every request thread
		// dereference doctor.
		doctor = (Doctorsinfo.DoctorInfo) getIntent().getSerializableExtra(
				"list");
		mFlowLayout = (FlowLayout) findViewById(R.id.shanchang);
		shanchang();

		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
				new BitmapCache());
		doctor_touxiang = (ImageView) findViewById(R.id.doctor_touxiang);
		if (doctor.getPicPhoto()!=null) {
			// The last path segment becomes the local cache file name, so a photo path
			// upload/pic/7.jpg is cached as 7.jpg.
			String[] paths=doctor.getPicPhoto().split("\\/");
			String name=paths[paths.length-1];
			// A cached file is decoded from disk. Otherwise the image is saved under that name for
			// next time and loaded meanwhile with Volley, which shows morentupian while loading
			// and on error.
			if(SaveImage.fileIsExists(name)){
				bitmap = SaveImage.getDiskBitmap(name);
				doctor_touxiang.setImageBitmap(bitmap);
			}else{
				SaveImage.save(UrlCommon.BASEURL
						+ doctor.getPicPhoto(),name);
				ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
						doctor_touxiang, R.drawable.morentupian,
						R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL + doctor.getPicPhoto(),
						imageListener);
			}
		} else {
			doctor_touxiang.setImageResource(R.drawable.morentupian);
		}
		guanzhu = (ImageView) findViewById(R.id.ImageView01);
		guanzhu.setOnClickListener(this);
		// The booking switch is requested once here; the follow state and fan count are requested
		// in onResume, which runs after onCreate.
		yuyue();
		initTitle();
		initView();
	}

	/**
	 * Fetches the doctor's fan count on a worker thread. On code 200 it stores data.nfanNum in
	 * fans and sends ZHUCEO, so the handler replaces the count that initView took from the doctor
	 * object.
	 */
	protected void jiazaifans() {
		new Thread(){
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", String.valueOf(doctor
						.getDoctorId())));
				try {
					response = HttpRequest.httprequest(UrlCommon.FANS, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}

				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					String data = jsonObject.getString("data");
					if (code.equals("200")) {

						JSONObject dataJson = new JSONObject(data);
						fans = dataJson.getInt("nfanNum");
						handler.sendEmptyMessage(ZHUCEO);
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * fans carries the count from the jiazaifans thread to the ZHUCEO case.
	 */
	String response;
	int fans;
	FlowLayout mFlowLayout;

	/**
	 * Adds one ZuheView chip per doctor sign whose userId is 0, in list order, with 5-pixel
	 * margins on every side; signs with any other userId are skipped, and a null sign list adds
	 * nothing.
	 */
	private void shanchang() {
		if (doctor.getDoctorSign() != null) {
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			List<Doctorsinfo.DoctorInfo.DoctorAndSignDTO> listsign = new ArrayList<Doctorsinfo.DoctorInfo.DoctorAndSignDTO>();
			for (int i = 0; i < doctor.getDoctorSign().size(); i++) {
				if (doctor.getDoctorSign().get(i).getUserId() == 0) {
					listsign.add(doctor.getDoctorSign().get(i));
				}
			}
			for (int i = 0; i < listsign.size(); i++) {
				ZuheView view = new ZuheView(this);
				view.setText(listsign.get(i).getSignName());
				view.setGravity(Gravity.CENTER);
				mFlowLayout.addView(view, lp);
			}
		} 

	}

	/**
	 * 0 sends an icon click to guanzhu to follow; 1 sends it to panduan, whose reply then
	 * unfollows. Written by panduan, guanzhu, quxiao and the handler.
	 */
	int isornot = 0;

	/**
	 * Asks UrlCommon.YUYUEKAIGUAN for this doctor's booking switch: data 0 sends KAIFANG and data
	 * 1 sends GUANBI, which set kaifang for the lll3 button. Any other value sends nothing, so
	 * kaifang keeps its last value, which is false until a reply arrives.
	 */
	private void yuyue() {
		new Thread(){

			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(doctor
						.getDoctorId())));
				String result = null;
				try {
					result = HttpRequest.httprequest(UrlCommon.YUYUEKAIGUAN, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);;
					int data = jsonObject.getInt("data");
					if (data == 0) {
						handler.sendEmptyMessage(KAIFANG);
					} else if (data == 1) {
						handler.sendEmptyMessage(GUANBI);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.start();
		
	}

	/**
	 * Asks UrlCommon.SHIFOUGUANZHU whether userId follows this doctor. In the branch that parses
	 * data as an object, its id goes to guanzhuid for quxiao, isornot becomes 1 and ZHUCCEOK is
	 * sent; the other branch sends ZHCEOK to show the unfollowed icon.
	 */
	private void panduan() {
		new Thread(){
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userid", userId));
				nvps.add(new BasicNameValuePair("doctorid", String
						.valueOf(doctor.getDoctorId())));
				String result = null;
				try {
					result = HttpRequest.httprequest(UrlCommon.SHIFOUGUANZHU, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					String data = jsonObject.getString("data");
					if (data != "null") {
						JSONObject dataJson = new JSONObject(data);
						guanzhuid = dataJson.getInt("id");
						isornot = 1;
						handler.sendEmptyMessage(ZHUCCEOK);
					} else {
						handler.sendEmptyMessage(ZHCEOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.start();
		
	}

	/**
	 * Server id of the follow record that quxiao cancels. Only panduan sets it, just before
	 * sending ZHUCCEOK, and that message is the only path into quxiao.
	 */
	int guanzhuid;

	private void initView() {

		doctorNameText = (TextView) findViewById(R.id.text_linchuang);
		doctorNameText.setText(doctor.getDoctorName());

		addressText = (TextView) findViewById(R.id.text_suozai);
		if(doctor.getAddress()!=null){
			String address=	(doctor.getAddress()).toString();
			// Several entries are joined with "#" and each keeps only the text before its first
			// "-", e.g. "A-1#B-2" becomes "A\nB" once the trailing newline is cut.
			if(address.contains("#")){
				String add="";
				String[] adds=address.split("#");
				for(int i=0;i<adds.length;i++){
					String[] ads=adds[i].split("-");
					add+=ads[0]+"\n";
				}
				addressText.setText(add.substring(0, add.length()-1));
			}else{
				String[] adds=address.split("-");
				addressText.setText(adds[0]);
			}
		}
		
		scoreText = (TextView) findViewById(R.id.text_xingji);
		// "#.#" keeps at most one decimal and drops a zero one, so 4.0 shows as (4分) and 4.36 as
		// (4.4分).
		DecimalFormat df=new DecimalFormat("#.#");
		scoreText.setText("("+df.format(doctor.getAvgValue())+"分)");
		ratingBar = (RatingBar) findViewById(R.id.ratingBar2);
		ratingBar.setRating(doctor.getAvgValue());

		fensi = (TextView) findViewById(R.id.fensi);
		renshu = (TextView) findViewById(R.id.renshu);
		shijian = (TextView) findViewById(R.id.shijian);
		// Initial counts come from the doctor object; jiazaifans later overwrites fensi with the
		// server's figure.
		fensi.setText(doctor.getFansCount()+"");
		shijian.setText(doctor.getWorkTimes()+"");
		renshu.setText(doctor.getPeopleCount()+"");
		askLayout=(LinearLayout) this.findViewById(R.id.lll1);
		phoneLayout=(LinearLayout) this.findViewById(R.id.lll2);
		appointmentLayout=(LinearLayout) this.findViewById(R.id.lll3);
		re1 = (RelativeLayout) findViewById(R.id.re1);
		re2 = (RelativeLayout) findViewById(R.id.re2);
		re3 = (RelativeLayout) findViewById(R.id.re3);
		re4 = (RelativeLayout) findViewById(R.id.re4);
		askLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		appointmentLayout.setOnClickListener(this);
		re1.setOnClickListener(this);
		re2.setOnClickListener(this);
		re3.setOnClickListener(this);
		re4.setOnClickListener(this);

	}

	private void initTitle() {
		iv_back = (ImageView) this.findViewById(R.id.image_left);
		iv_right = (ImageView) this.findViewById(R.id.image_right);
		tx_center = (TextView) this.findViewById(R.id.title_text);
		iv_back.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tx_center.setText("大师详情");
		iv_back.setOnClickListener(this);
	}

	/**
	 * Created with the Activity on the main thread, so every case runs there and may touch views;
	 * worker threads only send empty messages carrying the codes below.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case KAIFANG:
				wifi.setVisibility(View.GONE);
				kaifang = true;
				break;
			case GUANBI:
				wifi.setVisibility(View.GONE);
				kaifang = false;
				break;
			// Successful unfollow: restores the unfollowed icon, resets isornot so the next click
			// follows again, and reloads the fan count.
			case ZHUCEOKK:
				wifi.setVisibility(View.GONE);
				isornot = 0;
				guanzhu.setImageResource(R.drawable.guanzhu);
				jiazaifans();
				Toast.makeText(YishengxiangActivity.this, "已取消大师关注",
						Toast.LENGTH_SHORT).show();
				break;
			case ZHUCEO:
				fensi.setText(fans + "");
				break;
			case ZHUCCEOK:
				wifi.setVisibility(View.GONE);
				// the first check after resuming or a retry only shows the followed state; a later one comes from a click and unfollows
				if (!isFirst) {
					isornot = 1;
					guanzhu.setImageResource(R.drawable.yiguanzhu);
					isFirst = true;
				} else {
					isornot = 1;
					quxiao();
				}

				break;
			// New follow: isFirst is set so that the next panduan reply, which comes from a click,
			// unfollows instead of only redrawing.
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				isornot = 1;
				isFirst = true;
				guanzhu.setImageResource(R.drawable.yiguanzhu);
				jiazaifans();
				Toast.makeText(YishengxiangActivity.this, "关注大师成功",
						Toast.LENGTH_SHORT).show();
				break;
			case ZHCEOK:
				guanzhu.setImageResource(R.drawable.guanzhu);
				break;
			// The server already holds this follow, so only the icon is switched to the followed
			// state.
			case CEOK:
				guanzhu.setImageResource(R.drawable.yiguanzhu);
				Toast.makeText(YishengxiangActivity.this, "您已关注过该大师，无需再次关注",
						Toast.LENGTH_SHORT).show();
				break;
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	/**
	 * Gates the lll3 booking button; set only by the KAIFANG and GUANBI cases.
	 */
	boolean kaifang;
	@Override
	public void onClick(View v) {
		Intent intent, introIntent, reviewsIntent, clinicsIntent, articlesIntent,askLoginIntent,bookIntent,followLoginIntent,bookLoginIntent;
		switch (v.getId()) {
		case R.id.image_left:
			this.finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		case R.id.jiazai:
			yuyue();
			// As after a resume, this follow check only shows the follow; it cancels none.
			isFirst = false;
			panduan();
			break;
		case R.id.re3:
			clinicsIntent = new Intent(YishengxiangActivity.this, ZhenxinActivity.class);
			clinicsIntent.putExtra("list", doctor);
			startActivity(clinicsIntent);
			break;
		case R.id.re1:
			introIntent = new Intent(YishengxiangActivity.this, YishengJieshaoActivity.class);
			introIntent.putExtra("list", doctor);
			startActivity(introIntent);
			break;
		case R.id.re2:
			reviewsIntent = new Intent(YishengxiangActivity.this, YishengpingActivity.class);
			reviewsIntent.putExtra("list", doctor);
			startActivity(reviewsIntent);
			break;
		case R.id.re4:
			articlesIntent = new Intent(YishengxiangActivity.this, ZuixinActivity.class);
			articlesIntent.putExtra("list", doctor);
			startActivity(articlesIntent);
			break;
		// The order of checks matters: no network shows the banner, an empty saved name opens
		// LoginActivity, and only then does isornot choose between following and the check that
		// leads to an unfollow.
		case R.id.ImageView01:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
			} else if (name.equals("") || name == null) {
				 followLoginIntent = new Intent(YishengxiangActivity.this,
						LoginActivity.class);
				startActivity(followLoginIntent);
			} else if (isornot == 0) {
				guanzhu();
			} else if (isornot == 1) {
				panduan();
			}
			break;
		// Asking needs both a network and a saved name; the doctor is passed on to
		// AskDoctorActivity.
		case R.id.lll1:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
			} else if (name != "" && name != null) {
				intent = new Intent(YishengxiangActivity.this,
						AskDoctorActivity.class);
				intent.putExtra("list", doctor);
				startActivity(intent);
			}else{
				 askLoginIntent=new Intent(YishengxiangActivity.this,LoginActivity.class);
				 startActivity(askLoginIntent);
			}
			break;
		// Records the phone consultation through shengcheng on its own thread, then opens the
		// dialer at once. ACTION_DIAL only fills in the number and leaves placing the call to the
		// user.
		case R.id.lll2:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
			} else if (name != "" && name != null) {
				shengcheng();
				Uri uri = Uri.parse("tel:" + doctor.getPhoneNumber());
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(dialIntent);
			}else{
				Intent phoneLoginIntent = new Intent(YishengxiangActivity.this,
						LoginActivity.class);
				startActivity(phoneLoginIntent);
			}
			break;
		// Booking opens MyyuyueActivity only when the last yuyue reply set kaifang; otherwise a
		// toast is shown.
		case R.id.lll3:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
			} else if (name != "" && name != null) {
				if (kaifang) {
					bookIntent = new Intent(
							YishengxiangActivity.this,
							MyyuyueActivity.class);
					bookIntent.putExtra("doctor", doctor);
					startActivity(bookIntent);
				} else {
					Toast.makeText(YishengxiangActivity.this, "此大师没有开放预约",
							Toast.LENGTH_SHORT).show();
				}
			}else{
				 bookLoginIntent=new Intent(YishengxiangActivity.this, LoginActivity.class);
				 startActivity(bookLoginIntent);
			}
			break;
		}

	}


	/**
	 * Cancels follow record guanzhuid at UrlCommon.QUXIAOGUANZHU. Only data 1 counts as success:
	 * it sets isornot to 0 and sends ZHUCEOKK, while any other reply leaves the icon and the state
	 * as they were.
	 */
	private void quxiao() {
		new Thread(){
			public void run() {
				super.run();
				List<NameValuePair> nvps;
				nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id",String.valueOf(guanzhuid)));
				String result = null;
				try {
					result = HttpRequest.httprequest(UrlCommon.QUXIAOGUANZHU, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					int data=jsonObject.getInt("data");
					if(data==1){
						isornot = 0;;
						handler.sendEmptyMessage(ZHUCEOKK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}

	/**
	 * Creates a follow with state 1 and an empty memo. Code 200 sets isornot and sends ZHUCEOK;
	 * code 300 means the follow already exists and sends CEOK; any other code changes nothing.
	 */
	private void guanzhu() {
		new Thread(){
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userid", userId));
				nvps.add(new BasicNameValuePair("state", String
						.valueOf(1)));
				nvps.add(new BasicNameValuePair("memo", ""));
				nvps.add(new BasicNameValuePair("doctorid", String
						.valueOf(doctor.getDoctorId())));
				String result = null;
				try {
					result = HttpRequest.httprequest(UrlCommon.GUANZHUYISHENG, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					if (code.equals("200")) {
						isornot = 1;
						handler.sendEmptyMessage(ZHUCEOK);
					} else if (code.equals("300")) {
						handler.sendEmptyMessage(CEOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.start();
		
		
	}

	/**
	 * Sends a record with typeId 2 for userId and this doctor to UrlCommon.WENXIAYIBU. Its reply
	 * does not affect the dialling that onClick starts right after.
	 */
	private void shengcheng() {
		new Thread(){

			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("typeId", String.valueOf(2)));
				nvps.add(new BasicNameValuePair("contents","电话咨询"));
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(doctor.getDoctorId())));
				String result = null;
				try {
					result = HttpRequest.httprequest(UrlCommon.WENXIAYIBU, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject js =new JSONObject(result);
					js.getString("code");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}.start();
	}

	/**
	 * Message codes from the worker threads to handler; the switch relies only on their being
	 * distinct.
	 */
	private static final int EXCEPYION = 181;
	static final int KAIFANG = 113;
	static final int GUANBI = 115;
	static final int ZHCEOK = 100;
	static final int ZHUCEO = 117;
	static final int ZHUCCEOK = 112;
	static final int ZHUCEOK = 111;
	static final int ZHUCEOKK = 114;
	static final int CEOK = 333;
	/**
	 * Loaded from the "test" preferences in onResume; the click handlers treat an empty name as
	 * not logged in.
	 */
	String name;
	/**
	 * false makes the next ZHUCCEOK only mark the icon; true makes it unfollow.
	 */
	boolean isFirst;
	String userId;

	/**
	 * Runs on first show and again on return from other screens, such as LoginActivity, so a new
	 * login is picked up here. isFirst is reset before panduan, so the reply to this check only
	 * redraws the icon.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences spp = this.getSharedPreferences(
				"test", MODE_PRIVATE);
		isFirst = false;
		userId = spp.getString("id", "");
		name = spp.getString("name", "");
		jiazaifans();
		panduan();
	}

}
