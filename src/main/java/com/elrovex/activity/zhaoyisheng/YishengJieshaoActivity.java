/*
 * Shows the profile of one doctor passed in the Intent extra "list" and lets a logged-in user
 * follow or unfollow them, ask them, call them or book with them. The photo, tags, address, score
 * and counts come from that extra at once, while booking state, fan count, details and follow
 * state are fetched on worker threads. Each worker sets fields such as result, fans, kaifang,
 * isornot or guanzhuid, then posts a message code that handler acts on. A failed load shows the
 * wifi panel, whose retry button reruns the loads. onResume rereads the login values and checks
 * the follow state on every return to the page.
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
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.info.Yijieshao;
import com.elrovex.mainactivity.LoginActivity;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.FlowLayout;
import com.elrovex.view.WaitingDialog;
import com.elrovex.view.ZuheView;
import com.elrovex.wenyisheng.AskDoctorActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class YishengJieshaoActivity extends Activity implements View.OnClickListener{
	Gson gson;
	Yijieshao details;
	Doctorsinfo.DoctorInfo doctor;

	String name;
	/**
	 * Message codes that the worker threads post and handler switches on; each value is distinct,
	 * so one case handles each reply.
	 */
	static final int KAIFANG = 110;
	static final int ZHUCEOK = 111;
	static final int ZHUOKK = 113;
	static final int GUANBI = 115;
	static final int ZHUCEO = 117;
	static final int ZHUCCEOK = 119;
	static final int CEOK = 333;
	static final int ZHUCEOKK = 112;
	private static final int EXCEPYION = 181;///页面初始化失败并显示设置界面
	
	
	String fansResult;
	ImageView biao1;

	ImageView biao2;
	ImageView biao3;
	ImageView biao4;
	ImageView biao5;

	TextView shan1;

	TextView shan2;
	TextView shan3;
	TextView shan4;
	TextView shan5;

	TextView neirong;
	TextView fensi;
	TextView renshu;
	TextView shijian;

	TextView doctorNameText;
	TextView addressText;
	TextView scoreText;

	LinearLayout askLayout;
	LinearLayout phoneLayout;
	LinearLayout appointmentLayout;

	String result;
	RatingBar ratingBar;
	ImageView guanzhu;

	ImageView[] im = new ImageView[5];
	TextView[] tv = new TextView[5];

	FlowLayout mFlowLayout;
	WaitingDialog selectDialog;
	String userId;
	ImageLoader imageLoader;
	ImageView doctor_touxiang;
	Bitmap bitmap;
	ImageView iv_back;
	ImageView iv_right;
	TextView tx_center;
	TextView shezhi;
	TextView rjia;
	//没有网络显示控件
	RelativeLayout wifi;
	/**
	 * Set to false by onResume and by the retry button, and set to true after a follow check or a
	 * successful follow; handler reads it to decide whether a follow check only shows the state or
	 * goes on to cancel.
	 */
	boolean isFirst;
	/**
	 * 0 means not followed and 1 means followed; onClick uses it to decide whether tapping the
	 * icon sends a follow request or runs the check that leads to a cancel.
	 */
	int isornot=0;
	//是否可以预约
	boolean kaifang;
	/**
	 * Id of the follow record that the SHIFOUGUANZHU reply returns; quxiao sends it to cancel that
	 * follow.
	 */
	int guanzhuid;
	//总粉丝数
	int fans;
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views. Workers pass no data in the message; they write fields before sending, and each
	 * case reads those fields.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCCEOK://获得是否关注的id
				wifi.setVisibility(View.GONE);
	
				// Only the first follow check after each onResume or retry just shows the followed
				// icon; any later check before the next one, such as one started by tapping the
				// icon while followed, goes on to cancel the follow.
				if (!isFirst) {
					isornot=1;
					guanzhu.setImageResource(R.drawable.yiguanzhu);
					isFirst = true;

				} else {
					isornot=1;
					quxiao();
				}
				break;
			// Posted when the follow request answers code "300".
			case CEOK://已经关注过
				guanzhu.setImageResource(R.drawable.yiguanzhu);
				Toast.makeText(YishengJieshaoActivity.this, "您已关注过该大师，无需再次关注",
						Toast.LENGTH_SHORT).show();
				break;
			case ZHUCEOKK://关注成功之后
				wifi.setVisibility(View.GONE);
				isornot=1;
				isFirst = true;
				jiazaifans();//加载粉丝数
				guanzhu.setImageResource(R.drawable.yiguanzhu);
				break;
			// fans was written by jiazaifans just before it sent this code, so the shown count is
			// the newly parsed one.
			case ZHUCEO://总粉丝数回调
				fensi.setText(fans+"");
				break;
			case ZHUOKK://取消关注成功之后
				wifi.setVisibility(View.GONE);
				jiazaifans();//加载粉丝数
				guanzhu.setImageResource(R.drawable.guanzhu);
				break;
			case GUANBI://预约
				wifi.setVisibility(View.GONE);
				kaifang = false;
				break;
			case KAIFANG://预约	
				wifi.setVisibility(View.GONE);
				kaifang = true;
				break;
			// Hides the waiting dialog so the user can reach the panel's settings and retry
			// buttons.
			case EXCEPYION://页面初始化失败
				selectDialog.dismiss();
				wifi.setVisibility(View.VISIBLE);
				break;
			// result holds the details body that jiazai already checked for code "200"; it is
			// parsed here because jiexi writes to views.
			case ZHUCEOK:
				selectDialog.dismiss();
				wifi.setVisibility(View.GONE);
				jiexi(result);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Posts the doctor id to FANS and reads data.nfanNum into fans before sending ZHUCEO. It runs
	 * at start-up and after each follow or unfollow, so the count shows the change. A code other
	 * than "200" leaves the shown count as it was.
	 */
	protected void jiazaifans() {
		//加载粉丝数
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id",String.valueOf(doctor.getDoctorId())));
			
				try {
					fansResult = HttpRequest.httprequest(UrlCommon.FANS, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);//页面初始化失败
				}
				try {
					JSONObject jsonObject = new JSONObject(fansResult);
					String code = jsonObject.getString("code");
					String data=jsonObject.getString("data");
			
					if (code.equals("200")) {// 成功
						JSONObject dataJson = new JSONObject(data);
						fans=dataJson.getInt("nfanNum");
						handler.sendEmptyMessage(ZHUCEO);//总粉丝数
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		}.start();
	}

	/**
	 * Binds the wifi panel, the dialog and the follow icon before any worker starts, because
	 * handler uses them in its replies.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijieshao);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// Every request reads doctor, so the page needs this extra to be present.
		doctor = (Doctorsinfo.DoctorInfo) getIntent().getSerializableExtra("list");
		mFlowLayout=(FlowLayout) findViewById(R.id.shanchang);
		imageLoader=new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
		doctor_touxiang=(ImageView) findViewById(R.id.doctor_touxiang);
    	if (doctor.getPicPhoto() != null) {
			// The last path segment becomes the cache file name, so "upload/a/b.jpg" is stored as
			// "b.jpg". A cached file is shown straight away. Otherwise the image is saved to disk
			// for next time and loaded through Volley, with the default picture shown while it
			// loads and on error.
			String[] path = doctor.getPicPhoto().split("\\/");
			String name = path[path.length - 1];
			if (SaveImage.fileIsExists(name)) {// 如果路径存在这张图片
				bitmap = SaveImage.getDiskBitmap(name);
				doctor_touxiang.setImageBitmap(bitmap);
			} else {
				SaveImage.save(UrlCommon.BASEURL+doctor.getPicPhoto(), name);
				// 从网络获取图片
				ImageLoader.ImageListener imageListener = ImageLoader
						.getImageListener(doctor_touxiang, R.drawable.morentupian,
								R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL
						+ doctor.getPicPhoto(), imageListener);
			}

		} else {
			
			doctor_touxiang.setImageResource(R.drawable.morentupian);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Activity.MODE_PRIVATE);
		// 显示擅长标签
		shanchang();

        userId = sharedPreferences.getString("id", "");
        
        // The dialog is stretched to the full screen size so it covers the page until ZHUCEOK or
        // EXCEPYION dismisses it.
        selectDialog = new WaitingDialog(this,
                R.style.dialog);
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();
        WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes(); // 获取对话框当前的参数值

		p.height = d.getHeight(); // 高度设置为屏幕高度
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		selectDialog.getWindow().setAttributes(p);
		
		guanzhu=(ImageView) findViewById(R.id.ImageView01);
		guanzhu.setOnClickListener(this);
				

		// These loads run at the same time on separate threads, so their replies can reach handler
		// in any order.
		yuyue();//判断预约是否开放
	    jiazaifans();
		initTitle();
		initView();
	}

	/**
	 * Only signs whose userId is 0 become tags. Each one becomes a centred ZuheView with 5px
	 * margins on all sides in the flow layout; a null sign list adds none.
	 */
	private void shanchang() {
		if (doctor.getDoctorSign() != null) {

			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
		
			List<Doctorsinfo.DoctorInfo.DoctorAndSignDTO> listsign=new ArrayList<Doctorsinfo.DoctorInfo.DoctorAndSignDTO>();
			for (int i = 0; i < doctor.getDoctorSign().size(); i++) {
				if (doctor.getDoctorSign().get(i).getUserId()==0) {
					listsign.add(doctor.getDoctorSign().get(i));
				}
				
			}
			for (int i = 0; i < listsign.size(); i++) {
				ZuheView view=new ZuheView(this);
				view.setText(listsign.get(i).getSignName());
				view.setGravity(Gravity.CENTER);
				mFlowLayout.addView(view, lp);
			}
		

		}
	}


	/**
	 * Asks YUYUEKAIGUAN for the doctor's booking switch: data 0 posts KAIFANG and data 1 posts
	 * GUANBI. Any other value posts nothing, so kaifang keeps its current value.
	 */
	private void yuyue() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("doctorId", String
						.valueOf(doctor.getDoctorId())));

				String response = null;
				try {
					response = HttpRequest.httprequest(UrlCommon.YUYUEKAIGUAN, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);//页面初始化失败
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					int data = jsonObject.getInt("data");
					
					if (data==0) {// 开放预约
						handler.sendEmptyMessage(KAIFANG);

					} else if (data==1) {// 未开放预约
						handler.sendEmptyMessage(GUANBI);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		}.start();
	}

	/**
	 * Keeps the parsed object in details, where the phone button reads the number; the honors text
	 * gets a trailing newline.
	 */
	protected void jiexi(String json) {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		details = gson.fromJson(json, Yijieshao.class);
		if (details.getData().getHonors() != null) {
			String honors = details.getData().getHonors().toString();

			neirong.setText(honors + "\n");
		}


	}

	private void initView() {
		// 获取所有控件
		doctorNameText = (TextView) findViewById(R.id.text_linchuang);
		doctorNameText.setText(doctor.getDoctorName());
		addressText = (TextView) findViewById(R.id.text_suozai);
		if (doctor.getAddress() != null) {

			String address = doctor.getAddress().toString();

			// Several addresses are joined with '#', and only the text before the first '-' of
			// each one is kept. For example "A-1#B-2" builds "A\nB\n", and the last newline is cut
			// off to give "A\nB". Without '#', "A-1" shows "A".
			if (address.contains("#")) {

				String add = "";
				String[] adds = address.split("#");
				for (int i = 0; i < adds.length; i++) {
					String[] ads = adds[i].split("-");
					add = add + ads[0] + "\n";

				}
				addressText.setText(add.substring(0, add.length() - 1));
			} else {
				String[] adds = address.split("-");
				addressText.setText(adds[0]);
			}

		}
		
		scoreText = (TextView) findViewById(R.id.text_xingji);
		// The pattern keeps at most one decimal and drops a trailing zero, so 4.56 shows "(4.6分)"
		// and 4.0 shows "(4分)".
		DecimalFormat df=new DecimalFormat("#.#");
		scoreText.setText("("+df.format(doctor.getAvgValue()) + "分)");

		ratingBar = (RatingBar) findViewById(R.id.ratingBar2);
		ratingBar.setRating(doctor.getAvgValue());

		neirong = (TextView) findViewById(R.id.neirong);

		fensi = (TextView) findViewById(R.id.fensi);
		renshu = (TextView) findViewById(R.id.renshu);
		shijian = (TextView) findViewById(R.id.shijian);
		

		// This count from the extra is shown first; the ZHUCEO reply replaces it once FANS
		// answers.
		fensi.setText(doctor.getFansCount()+"");

		shijian.setText(doctor.getWorkTimes()+"");

		renshu.setText(doctor.getPeopleCount()+"");

		askLayout = (LinearLayout) findViewById(R.id.lll1);
		phoneLayout = (LinearLayout) findViewById(R.id.lll2);
		appointmentLayout = (LinearLayout) findViewById(R.id.lll3);

		askLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		appointmentLayout.setOnClickListener(this);

		// Started last, after neirong is bound, because the ZHUCEOK reply writes the honors into
		// it.
		jiazai();

	}

	/**
	 * Unlike the other workers, this one returns after a failed request, so only one EXCEPYION is
	 * posted. A non-"200" code or a body that cannot be parsed also shows the panel. On success
	 * the body stays in result for handler.
	 */
	private void jiazai() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", String.valueOf(doctor
						.getDoctorId())));
				try {
					result = HttpRequest.httprequest(UrlCommon.YISHENGJIESHAO, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);//页面初始化失败
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					if (code.equals("200")) {// 成功

						handler.sendEmptyMessage(ZHUCEOK);
					} else {
						handler.sendEmptyMessage(EXCEPYION);
					}

				} catch (Exception e) {
				
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
			};

		}.start();
	}

	private void initTitle() {
		iv_back = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tx_center = (TextView) findViewById(R.id.title_text);
		iv_back.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tx_center.setText("大师介绍");
		iv_back.setOnClickListener(this);
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		// The retry button shows the dialog again and reruns the booking, details and follow-state
		// loads.
		case R.id.jiazai:
		
			selectDialog.show();
			yuyue();
			jiazai();
			// As after a resume, this follow check only shows the follow; it cancels none.
			isFirst = false;
			panduan();
			break;
		// Without network the panel is shown, and without a stored login name the login screen
		// opens. Otherwise isornot chooses between a follow request and a follow check, which
		// cancels the follow because isFirst is already true.
		case R.id.ImageView01:
			
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
				return;
			}
		
			// name is filled only in onResume, from the "name" preference.
			if (name.equals("")||name==null) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				return;
		   }
		
			if (isornot==0) {
				guanzhu();
			} else if(isornot==1){
				panduan();
			}
			break;
		case R.id.lll1:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
				return;
			}
		
			// Opens the ask screen with the same doctor extra this page received.
			if (name != ""&&name != null) {
				Intent intent = new Intent(YishengJieshaoActivity.this,
						AskDoctorActivity.class);
				intent.putExtra("list", doctor);
				startActivity(intent);
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			
			break;
		case R.id.lll2:
			// The number comes with the details, so until they load the panel offers the reload.
			if (!HttpRequest.isNetworkAvailable(this) || details == null) {
				wifi.setVisibility(View.VISIBLE);
				return;
			}
		
			if (name != ""&&name != null) {
				// Records the phone consultation on a worker thread, then opens the dialer with
				// the number from details. ACTION_DIAL only fills in the number; the user must
				// still place the call.
				shengcheng();//生成电话咨询记录

				 Uri uri=Uri.parse("tel:"+details.getData().getPhoneNumber());   
				 Intent dialIntent=new  Intent(Intent.ACTION_DIAL,uri);   
				 startActivity(dialIntent);

			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
		
			break;
		case R.id.lll3:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
				return;
			}
		
			if (name != ""&&name != null) {
				// kaifang reflects the last booking-switch reply; if that reply has not arrived
				// yet, the default false refuses the booking.
				if (!kaifang) {
					Toast.makeText(YishengJieshaoActivity.this, "此大师没有开放预约",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Intent bookIntent = new Intent(this, MyyuyueActivity.class);//预约
					bookIntent.putExtra("doctor", doctor);
					startActivity(bookIntent);
				}

			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}

			break;

		default:
			break;
		}

	}
	/**
	 * Sends guanzhuid to QUXIAOGUANZHU. On code "200" it resets isornot to 0 before posting
	 * ZHUOKK, so the next tap sends a follow request again.
	 */
	private void quxiao() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", String.valueOf(guanzhuid)));
		
				String response = null;
				try {
					response = HttpRequest.httprequest(UrlCommon.QUXIAOGUANZHU, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);//页面初始化失败
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
			
					if (code.equals("200")) {// 成功
						isornot=0;
						handler.sendEmptyMessage(ZHUOKK);
					}

				} catch (Exception e) {
				
					e.printStackTrace();
				}
			};

		}.start();
	}

	/**
	 * Sends the user id, the doctor id, state 1 and an empty memo to GUANZHUYISHENG. Code "200"
	 * sets isornot and posts ZHUCEOKK, code "300" posts CEOK, and any other code does nothing.
	 */
	private void guanzhu() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userid", userId));
				nvps.add(new BasicNameValuePair("state", String.valueOf(1)));
				nvps.add(new BasicNameValuePair("memo", ""));
				nvps.add(new BasicNameValuePair("doctorid", String
						.valueOf(doctor.getDoctorId())));
		
				String response = null;
				try {
					response = HttpRequest.httprequest(UrlCommon.GUANZHUYISHENG, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);//页面初始化失败
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
				
					if (code.equals("200")) {// 成功
						isornot=1;
						handler.sendEmptyMessage(ZHUCEOKK);
					}else if(code.equals("300")) {
						handler.sendEmptyMessage(CEOK);
					}

				} catch (Exception e) {
			
					e.printStackTrace();
				}
			};

		}.start();
	}

	/**
	 * Posts typeId 2 and the text "电话咨询" for this user and doctor to WENXIAYIBU; the reply code
	 * changes nothing on screen.
	 */
	private void shengcheng() {
		new Thread() {
			public void run() {
				super.run();

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("typeId", String.valueOf(2)));
				nvps.add(new BasicNameValuePair("contents", "电话咨询"));
				nvps.add(new BasicNameValuePair("doctorId", String
						.valueOf(doctor.getDoctorId())));
				String response = null;
				try {
					response = HttpRequest.httprequest(UrlCommon.WENXIAYIBU, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);//页面初始化失败
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
			
					if (code.equals("200")) {// 成功

							
					}

				} catch (Exception e) {
		
					e.printStackTrace();
				}
			};

		}.start();
	}
	

	
	/**
	 * Rereads id and name here so that a login finished on LoginActivity takes effect when the
	 * user comes back. isFirst is reset so that the follow check only shows the icon.
	 */
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Activity.MODE_PRIVATE);
		isFirst=false;
	
        userId = sharedPreferences.getString("id", "");
		name = sharedPreferences.getString("name", "");
		panduan();	
	}
	/**
	 * Asks SHIFOUGUANZHU whether this user follows the doctor. When data holds a record, its id is
	 * kept for quxiao and isornot becomes 1 before ZHUCCEOK is posted; handler then either shows
	 * the icon or cancels, depending on isFirst.
	 */
	private void panduan() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userid", userId));
				nvps.add(new BasicNameValuePair("doctorid", String
						.valueOf(doctor.getDoctorId())));
			
				String response = null;
				try {
					response = HttpRequest.httprequest(UrlCommon.SHIFOUGUANZHU, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);//页面初始化失败
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					String data = jsonObject.getString("data");
					if (data != "null") {
						JSONObject dataJson=new JSONObject(data);
						guanzhuid=dataJson.getInt("id");
					isornot=1;
					handler.sendEmptyMessage(ZHUCCEOK);
					}
				} catch (Exception e) {
				
					e.printStackTrace();
				}
			};
		}.start();
	}
}
