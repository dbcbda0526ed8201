/*
 * Shows the profile of the doctor passed in as the "list" extra: picture, tags, address, score and
 * counts, plus a list of recent posts and buttons to follow, ask, call and book. Each server call
 * runs on its own new Thread. The thread stores its reply in a field or a local, then posts one of
 * the message codes to the handler, which updates views on the main thread. The follow icon's
 * state lives in isornot and isFirst. onResume reloads userId and name from preferences and runs a
 * follow check. A tap on the icon follows when isornot is 0, or rechecks and then unfollows when
 * it is 1. The waiting dialog opened in onCreate closes only on ZHUCEOK or EXCEPYION.
 */
package com.elrovex.activity.zhaoyisheng;

import android.app.Activity;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.jiankang.WenZhangActivity;
import com.elrovex.adapter.ZuixinAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.info.YishengDongtaiInfo;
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

//最新动态界面
public class ZuixinActivity extends Activity implements View.OnClickListener {
	ImageView iv_back;
	ImageView iv_right;
	TextView tx_center;
	/**
	 * Filled by jiexi and read by the item click listener by position, so a position always
	 * indexes the same list the adapter shows.
	 */
	List<YishengDongtaiInfo.Dongtai> listdong;
	ListView listView;
	/**
	 * Created as a field of the activity, so its messages are handled on the main thread; only
	 * here do the worker threads' results touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// jiazai has already stored the body in result before posting this code, so jiexi
			// parses a full reply.
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				jiexi(result);
				selectDialog.dismiss();
				break;
			// A follow succeeded. isFirst becomes true so the next follow-check answer leads to an
			// unfollow, and the fan count is fetched again because it changed.
			case ZHUCEOKK:
				wifi.setVisibility(View.GONE);
				isornot = 1;
				isFirst = true;
				jiazaifans();
				guanzhu.setImageResource(R.drawable.yiguanzhu);
				break;
			case ZHUCCEOK:
				wifi.setVisibility(View.GONE);
				// isFirst is reset to false in onResume and on a retry, so the first follow-check
				// answer after either only shows the followed icon. Any later answer comes from tapping the
				// icon while followed, and it goes on to unfollow.
				if (!isFirst) {
					isornot = 1;
					guanzhu.setImageResource(R.drawable.yiguanzhu);
					isFirst = true;
				} else {
					isornot = 1;
					quxiao();
				}

				break;
			// quxiao has already set isornot back to 0, so the next icon tap follows again.
			case ZHUCCEOKS:
				wifi.setVisibility(View.GONE);
				jiazaifans();
				guanzhu.setImageResource(R.drawable.guanzhu);
				break;
			// Server code "300" from guanzhu; isornot is left unchanged here.
			case CEOK:
				// 已经关注过了
				guanzhu.setImageResource(R.drawable.yiguanzhu);
				Toast.makeText(ZuixinActivity.this, "您已关注过该大师，无需再次关注", Toast.LENGTH_SHORT).show();
				break;
			case ZHUCEO:
				// fans is written by the worker thread before it posts ZHUCEO. It is only read here,
				// after that message.
				fensi.setText(fans + "");
				break;
			// yuyue's answer: data 1 gives GUANBI and data 0 gives KAIFANG; lll3 reads kaifang
			// when booking.
			case GUANBI:
				wifi.setVisibility(View.GONE);
				kaifang = false;
				break;
			case KAIFANG:
				wifi.setVisibility(View.GONE);
				kaifang = true;
				break;
			// Shows the panel whose shezhi and jiazai buttons open network settings or retry the
			// requests.
			case EXCEPYION:
				selectDialog.dismiss();
				wifi.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Kept apart from the other codes so no request result is mistaken for a failure.
	 */
	private static final int EXCEPYION = 181;

	ImageLoader imageLoader;
	ImageView doctor_touxiang;
	Bitmap bitmap;
	String userId;
	String name;
	RelativeLayout wifi;
	ImageView guanzhu;
	/**
	 * Id of the existing follow, set by panduan from the reply's "id" and sent by quxiao as "id".
	 */
	int guanzhuid;
	int isornot;// 判断是否关注
	/**
	 * False means the next follow-check answer only shows the followed icon; true means it goes on
	 * to unfollow.
	 */
	boolean isFirst;
	/**
	 * Written by worker threads and read on the main thread after their message arrives.
	 */
	String result, fansResult;
	Doctorsinfo.DoctorInfo doctor;
	Gson gson;
	TextView fensi, renshu, shijian;
	TextView shezhi, rjia;
	WaitingDialog selectDialog;// 弹出的提示框
	int fans;
	ImageView biao1, biao2, biao3, biao4, biao5;
	ImageView[] icons = new ImageView[5];
	TextView[] labels = new TextView[5];
	FlowLayout flowLayout;
	TextView shan1, shan2, shan3, shan4, shan5;
	LinearLayout phoneLayout, askLayout, appointmentLayout;
	RatingBar ratingBar;
	TextView doctorNameText, scoreText, addressText;
	static final int GUANBI = 118;
	static final int KAIFANG = 110;
	static final int ZHUCEO = 117;
	static final int ZHUCEOK = 111;
	static final int ZHUCCEOK = 113;
	static final int ZHUCCEOKS = 114;
	static final int CEOK = 333;
	static final int ZHUCEOKK = 112;
	ScrollView scrollView;
	/**
	 * Starts false, so a booking tap made before yuyue answers shows the "not open" toast.
	 */
	boolean kaifang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zuixin);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);

		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// Every method reads doctor, so the caller must put a Doctorsinfo.DoctorInfo under "list".
		doctor = (Doctorsinfo.DoctorInfo) getIntent().getSerializableExtra("list");
		GsonBuilder gBuilder = new GsonBuilder();
		gson = gBuilder.create();
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		flowLayout = (FlowLayout) findViewById(R.id.shanchang);
		shanchang();
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
				new BitmapCache());
		doctor_touxiang = (ImageView) findViewById(R.id.doctor_touxiang);
		// 调用图片
		if (doctor.getPicPhoto() != null) {
			// The last path segment becomes the cache file name, e.g. "upload/a/b.jpg" gives
			// "b.jpg".
			String[] paths = doctor.getPicPhoto().split("\\/");
			String fileName = paths[paths.length - 1];
			// A cached file is shown straight away. Otherwise the picture is saved to disk for
			// next time and fetched by Volley into the view, with the default image shown while
			// loading and on error.
			if (SaveImage.fileIsExists(fileName)) {
				bitmap = SaveImage.getDiskBitmap(fileName);
				doctor_touxiang.setImageBitmap(bitmap);
			} else {
				SaveImage.save(UrlCommon.BASEURL + doctor.getPicPhoto(), fileName);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						doctor_touxiang, R.drawable.morentupian,
						R.drawable.morentupian);
				imageLoader.get(
						UrlCommon.BASEURL + doctor.getPicPhoto(),
						listener);
			}
		} else {
			doctor_touxiang.setImageResource(R.drawable.morentupian);
		}
		guanzhu = (ImageView) findViewById(R.id.ImageView01);
		guanzhu.setOnClickListener(this);
		// 进度款dialog
		selectDialog = new WaitingDialog(ZuixinActivity.this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		// The dialog stays up until the dynamics list arrives (ZHUCEOK) or a request fails (EXCEPYION).
		selectDialog.show();
		// 设置窗口宽、高
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = selectDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.height = d.getHeight(); // 高度设置为屏幕高度
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		selectDialog.getWindow().setAttributes(p);
		// The requests start before the views are bound. That is harmless because their messages
		// are handled only after onCreate returns, by which time fensi, listView and the rest
		// exist.
		jiazaifans();
		yuyue();
		initTitle();
		initView();
		jiazai();
		listView = (ListView) findViewById(R.id.zuixi_listview);
		// Keeps the list from taking focus inside the scroll view, which then starts at the top.
		listView.setFocusable(false);
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Fetches the fan count for the doctor's id. On code "200" it stores nfanNum in fans and posts
	 * ZHUCEO. A parse failure is only printed, so the count shown stays as it was.
	 */
	protected void jiazaifans() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", String.valueOf(doctor
						.getDoctorId())));
				try {
					fansResult = HttpRequest.httprequest(UrlCommon.FANS,
							params);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject = new JSONObject(fansResult);
					String code = jsonObject.getString("code");
					String data = jsonObject.getString("data");
					if (code.equals("200")) {
						JSONObject json = new JSONObject(data);
						fans = json.getInt("nfanNum");
						handler.sendEmptyMessage(ZHUCEO);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@SuppressWarnings("deprecation")
	private void shanchang() {
		if (doctor.getDoctorSign() != null) {
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
					ViewGroup.MarginLayoutParams.WRAP_CONTENT,
					ViewGroup.MarginLayoutParams.WRAP_CONTENT);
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
			for (int j = 0; j < listsign.size(); j++) {
				ZuheView tv = new ZuheView(this);
				tv.setText(listsign.get(j).getSignName());
				tv.setGravity(Gravity.CENTER);
				flowLayout.addView(tv, lp);
			}
		}
	}

	/**
	 * Asks whether booking is open. A data value other than 0 or 1 posts nothing and leaves
	 * kaifang as it was.
	 */
	private void yuyue() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("doctorId", String
						.valueOf(doctor.getDoctorId())));
				String results = null;
				try {
					results = HttpRequest.httprequest(
							UrlCommon.YUYUEKAIGUAN, params);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject = new JSONObject(results);
					int num = jsonObject.getInt("data");
					if (num == 0) {
						handler.sendEmptyMessage(KAIFANG);
					} else if (num == 1) {
						handler.sendEmptyMessage(GUANBI);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	@SuppressWarnings("static-access")
	protected void jiexi(String json) {
		YishengDongtaiInfo dongtai = gson.fromJson(json,
				YishengDongtaiInfo.class);
		listdong = dongtai.getData();
		if (listdong == null) {
			listdong = new ArrayList<YishengDongtaiInfo.Dongtai>();
		}
		ZuixinAdapter adapter = new ZuixinAdapter(this, listdong, imageLoader);
		listView.setAdapter(adapter);
		ResolveConflict.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ZuixinActivity.this,
						WenZhangActivity.class);
				// The clicked post is turned back into JSON and passed under "gson" for the
				// article screen to read.
				intent.putExtra("gson", gson.toJson(listdong.get(position)));
				startActivity(intent);

			}
		});
	}

	/**
	 * Loads the posts with state 1. This is the only request that returns after a failed call. Any
	 * code but "200", and any parse error, posts EXCEPYION, so the waiting dialog always closes.
	 */
	private void jiazai() {
		new Thread() {

			public void run() {
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("doctorid", String
						.valueOf(doctor.getDoctorId())));
				params.add(new BasicNameValuePair("state", String.valueOf(1)));
				try {
					result = HttpRequest.httprequest(
							UrlCommon.YISHENGDONGTAI, params);
				} catch (Exception e1) {
					e1.printStackTrace();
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
			};
		}.start();

	}

	/**
	 * Checks whether userId already follows this doctor. When data holds an object with an id, it
	 * stores guanzhuid, sets isornot to 1 and posts ZHUCCEOK. Otherwise nothing is posted and
	 * isornot keeps its value.
	 */
	private void panduan() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userId));
				params.add(new BasicNameValuePair("doctorid", String
						.valueOf(doctor.getDoctorId())));
				String results = null;
				try {
					results = HttpRequest.httprequest(
							UrlCommon.SHIFOUGUANZHU, params);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject = new JSONObject(results);
					String data = jsonObject.getString("data");
					if (data != "null") {
						JSONObject json = new JSONObject(data);
						guanzhuid = json.getInt("id");
						isornot = 1;
						handler.sendEmptyMessage(ZHUCCEOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * On code "200", isornot returns to 0 and message ZHUCCEOKS restores the follow icon and reloads the
	 * fan count.
	 */
	private void quxiao() {
		// Sends the guanzhuid stored by the panduan call that came just before, which is the only
		// path that reaches here.
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", String
						.valueOf(guanzhuid)));
				String results = null;
				try {
					results = HttpRequest.httprequest(
							UrlCommon.QUXIAOGUANZHU, params);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject = new JSONObject(results);
					String code = jsonObject.getString("code");
					if (code.equals("200")) {
						isornot = 0;
						handler.sendEmptyMessage(ZHUCCEOKS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void initView() {
		doctorNameText = (TextView) findViewById(R.id.text_linchuang);
		doctorNameText.setText(doctor.getDoctorName());
		addressText = (TextView) findViewById(R.id.text_suozai);
		if (doctor.getAddress() != null) {
			String address = doctor.getAddress().toString();

			// Several addresses are joined by "#", and each keeps only the part before its first
			// "-"; "A-1#B-2" shows as "A\nB", and "A-1" as "A".
			if (address.contains("#")) {
				String add = "";
				String[] adds = address.split("#");
				for (int i = 0; i < adds.length; i++) {
					String[] ads = adds[i].split("-");
					add += ads[0] + "\n";
				}
				// Drops the newline added after the last address.
				addressText.setText(add.substring(0, add.length() - 1));
			} else {
				String[] adds = address.split("-");
				addressText.setText(adds[0]);
			}
		}
		scoreText = (TextView) findViewById(R.id.text_xingji);
		// One decimal at most, so an average of 4.36 shows as "(4.4分)", while the rating bar gets
		// the raw value.
		DecimalFormat df = new DecimalFormat("#.#");
		scoreText.setText("(" + df.format(doctor.getAvgValue()) + "分)");
		ratingBar = (RatingBar) findViewById(R.id.ratingBar2);
		ratingBar.setRating(doctor.getAvgValue());
		fensi = (TextView) findViewById(R.id.fensi);
		renshu = (TextView) findViewById(R.id.renshu);
		shijian = (TextView) findViewById(R.id.shijian);
		// These are the counts passed in; message ZHUCEO replaces the fan count with a fresh one.
		fensi.setText("" + doctor.getFansCount());
		shijian.setText("" + doctor.getWorkTimes());
		renshu.setText("" + doctor.getPeopleCount());
		askLayout = (LinearLayout) findViewById(R.id.lll1);
		phoneLayout = (LinearLayout) findViewById(R.id.lll2);
		appointmentLayout = (LinearLayout) findViewById(R.id.lll3);
		askLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		appointmentLayout.setOnClickListener(this);
	}

	/**
	 * Sets up the title bar: a back arrow, the title text and a hidden right icon.
	 */
	private void initTitle() {
		iv_back = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tx_center = (TextView) findViewById(R.id.title_text);
		iv_back.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tx_center.setText("最新动态");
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
		// Repeats the posts, booking and follow requests after a failure, with the dialog shown
		// again until the posts arrive or fail.
		case R.id.jiazai:
			selectDialog.show();
			jiazai();
			yuyue();
			// As after a resume, this follow check only shows the follow; it cancels none.
			isFirst = false;
			panduan();
			break;
		case R.id.ImageView01:
			if (!HttpRequest.isNetworkAvailable(ZuixinActivity.this)) {
				wifi.setVisibility(View.VISIBLE);
			} else {
				if (name.equals("") | name == null) {
					Intent loginIntent = new Intent(ZuixinActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				} else {
					// isornot 0 sends a follow. isornot 1 rechecks first, and because isFirst is
					// then true, the answer leads to quxiao.
					if (isornot == 0) {
						guanzhu();
					} else if (isornot == 1) {
						panduan();
					}
				}
			}
			break;

		case R.id.lll1:
			if (!HttpRequest.isNetworkAvailable(ZuixinActivity.this)) {
				wifi.setVisibility(View.VISIBLE);
			} else {
				if ((name == "") | (name == null)) {
					Intent loginIntent = new Intent(ZuixinActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				} else {
					Intent intent = new Intent(ZuixinActivity.this,
							AskDoctorActivity.class);
					intent.putExtra("list", doctor);
					startActivity(intent);
				}
			}
			break;
		case R.id.lll2:
			if (!HttpRequest.isNetworkAvailable(ZuixinActivity.this)) {
				wifi.setVisibility(View.VISIBLE);
			} else {
				if ((name == "") | (name == null)) {
					Intent loginIntent = new Intent(ZuixinActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				} else {
					// The call record is sent on its own thread, and the dialer opens without
					// waiting for its reply.
					shengcheng();
					Uri uri = Uri.parse("tel:" + doctor.getPhoneNumber());
					Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(dialIntent);
				}
			}
			break;
		case R.id.lll3:
			if (!HttpRequest.isNetworkAvailable(ZuixinActivity.this)) {
				wifi.setVisibility(View.VISIBLE);
			} else {
				if ((name == "") | (name == null)) {
					Intent loginIntent = new Intent(ZuixinActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				} else {
					// kaifang reflects the last yuyue answer handled by the handler.
					if (kaifang) {
						Intent bookIntent = new Intent(ZuixinActivity.this,
								MyyuyueActivity.class);
						bookIntent.putExtra("doctor", doctor);
						startActivity(bookIntent);
					} else {
						Toast.makeText(this, "此大师没有开放预约", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}

	/**
	 * Follows with state 1 and an empty memo. Code "200" posts ZHUCEOKK and "300" posts CEOK;
	 * other codes post nothing and leave the icon as it was.
	 */
	private void guanzhu() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userId));
				params.add(new BasicNameValuePair("state", String.valueOf(1)));
				params.add(new BasicNameValuePair("memo", ""));
				params.add(new BasicNameValuePair("doctorid", String
						.valueOf(doctor.getDoctorId())));
				String results = null;
				try {
					results = HttpRequest.httprequest(
							UrlCommon.GUANZHUYISHENG, params);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject = new JSONObject(results);
					String code = jsonObject.getString("code");
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCEOKK);
					} else if (code.equals("300")) {
						handler.sendEmptyMessage(CEOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Records a phone consultation for userId with typeId 2; its reply changes nothing on screen.
	 */
	private void shengcheng() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", userId));
				params.add(new BasicNameValuePair("typeId", String.valueOf(2)));
				params.add(new BasicNameValuePair("contents", "电话咨询"));
				params.add(new BasicNameValuePair("doctorId", String.valueOf(doctor.getDoctorId())));

				String results = null;
				try {
					results = HttpRequest.httprequest(UrlCommon.WENXIAYIBU, params);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject = new JSONObject(results);
					String code = jsonObject.getString("code");
					if (code.equals("200")) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		isFirst = false;
		userId = sharedPreferences.getString("id", "");
		name = sharedPreferences.getString("name", "");
		panduan();
	}
}
