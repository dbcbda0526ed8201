/*
 * Shows one doctor's profile, passed in the intent under "list", and lets a signed-in user follow
 * or unfollow the doctor, ask a question, dial the doctor or open booking. Each network call runs
 * on its own worker thread, writes its outcome into shared fields (result, fans, guanzhuid,
 * isornot) and sends a message code to handler. handler applies every view change on the main
 * thread. onCreate shows a full-screen waiting dialog and starts jiazai, whose reply dismisses it.
 * onResume reloads the saved user and re-checks the follow state through panduan.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.ZhenxiAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict2;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.info.ZhensuosInfo;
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

public class ZhenxinActivity extends Activity implements View.OnClickListener {
	/**
	 * These constants are only Message.what codes that the worker threads send to handler, so they
	 * just need to be distinct. EXCEPYION is sent when a request throws, or when jiazai gets a
	 * reply it cannot use, and it reveals the wifi panel with its settings and retry buttons.
	 */
	private static final int EXCEPYION = 181;
	static final int KAIFANG = 110;
	static final int ZHUCEOK = 111;
	static final int ZHUCEOKK = 112;
	static final int ZHUCCEOK = 113;
	static final int ZHUCEOKKK = 114;
	static final int ZHUCEO = 117;
	static final int GUANBI = 118;
	static final int CEOK = 333;
	TextView doctorNameText, addressText, scoreText;
	ImageView iv_back, iv_right;
	LinearLayout askLayout, phoneLayout, appointmentLayout;
	RatingBar ratingBar;
	FlowLayout flowLayout;
	ListView listView;
	List<ZhensuosInfo.Zhensuo> clinics;
	Doctorsinfo.DoctorInfo doctor;
	Gson gson;
	ZhenxiAdapter adapter;
	TextView fensi;
	TextView shijian;
	TextView renshu;
	TextView tx_center;
	RelativeLayout wifi;
	TextView shezhi, rjia;
	ImageLoader imageLoader;
	ImageView doctor_touxiang;
	Bitmap bitmap;

	public static Activity instance;
	TextView shan1, shan2, shan3, shan4, shan5;

	ImageView biao1, biao2, biao3, biao4, biao5;
	ImageView guanzhu;
	ImageView[] im = new ImageView[5];
	TextView[] tv = new TextView[5];
	String userId;
	/**
	 * Follow record id read by panduan from the reply's data object; quxiao sends it back as "id"
	 * to cancel that record.
	 */
	int guanzhuid;
	/**
	 * Set to false by onResume and by the retry button, and set to true by handler after the first
	 * follow record is shown or after a new follow succeeds.
	 */
	boolean isFirst;
	/**
	 * Created without a Looper argument while the activity is built, so it runs on the main
	 * thread; worker threads only send codes here and never touch views themselves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by guanzhu on reply code "300": it shows the followed icon but leaves isornot
			// unchanged.
			case CEOK:
				guanzhu.setImageResource(R.drawable.yiguanzhu);
				Toast.makeText(ZhenxinActivity.this, "您已关注过该大师，无需再次关注",
						Toast.LENGTH_SHORT).show();
				break;
			// From yuyue when data is 1; kaifang false makes the booking button show a toast
			// instead of opening MyyuyueActivity.
			case GUANBI:
				wifi.setVisibility(View.GONE);
				kaifang = false;
				break;
			// From yuyue when data is 0; this is the only place that opens booking.
			case KAIFANG:
				wifi.setVisibility(View.GONE);
				kaifang = true;
				break;
			// jiazai stored the body in result before sending this, so jiexi can parse it here;
			// dismissing the dialog ends the wait begun in onCreate or by retry.
			case ZHUCEOK:
				selectDialog.dismiss();
				wifi.setVisibility(View.GONE);
				jiexi(result);
				break;
			// A new follow succeeded. isFirst true makes the next tap on the icon, through panduan
			// and ZHUCCEOK, cancel the follow, and the fan count is fetched again to show the
			// change.
			case ZHUCEOKK:
				wifi.setVisibility(View.GONE);
				isornot = 1;
				isFirst = true;
				jiazaifans();
				guanzhu.setImageResource(R.drawable.yiguanzhu);
				break;
			// This code means the server lists a follow record. On the first delivery after
			// onResume or a retry (isFirst false) it only shows the followed icon. Later deliveries come from
			// tapping the icon while followed, and they cancel the follow through quxiao.
			case ZHUCCEOK:
				wifi.setVisibility(View.GONE);
				if (!isFirst) {
					isornot = 1;
					guanzhu.setImageResource(R.drawable.yiguanzhu);
					isFirst = true;
				} else {
					isornot = 1;
					quxiao();
				}

				break;
			// quxiao has already reset isornot to 0, so the next tap follows again; the fan count
			// is reloaded.
			case ZHUCEOKKK:
				wifi.setVisibility(View.GONE);
				jiazaifans();
				guanzhu.setImageResource(R.drawable.guanzhu);
				break;
			// fans was written by jiazaifans's thread just before it sent this code.
			case ZHUCEO:
				fensi.setText(new StringBuilder(String.valueOf(fans)).toString());
				break;
			case EXCEPYION:
				selectDialog.dismiss();
				wifi.setVisibility(View.VISIBLE);
			default:
				break;
			}
		};
	};
	WaitingDialog selectDialog;

	int fans;

	/**
	 * Asks the server whether userId follows this doctor. When data holds an object with an id,
	 * the id goes to guanzhuid and ZHUCCEOK is sent; otherwise parsing throws, the exception is
	 * caught and no message is sent, so isornot keeps its value.
	 */
	private void panduan() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userid", userId));
				nvps.add(new BasicNameValuePair("doctorid", String.valueOf(doctor
						.getDoctorId())));
				String data = null;
				String response = null;
				try {
					response = HttpRequest.httprequest(
							UrlCommon.SHIFOUGUANZHU, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}

				JSONObject js;
				try {
					js = new JSONObject(response);
					data = js.getString("data");
					if (data != "null") {
						JSONObject dataJson = new JSONObject(data);
						guanzhuid = dataJson.getInt("id");
						// Set on the worker thread before handler runs, so a tap arriving in
						// between already takes the isornot == 1 branch.
						isornot = 1;
						handler.sendEmptyMessage(ZHUCCEOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhenxin);
		instance = this;
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// Every later method dereferences doctor, so the caller must put a DoctorInfo under
		// "list".
		doctor = (Doctorsinfo.DoctorInfo) this.getIntent().getSerializableExtra("list");
		initTitle();
		initView();
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		flowLayout = (FlowLayout) findViewById(R.id.shanchang);
		listView = (ListView) findViewById(R.id.zhenxin_listview);
		// jiazaifans and yuyue run in parallel with jiazai, and their replies may arrive in any
		// order; each updates a different view or field.
		jiazaifans();
		yuyue();
		// guanzhu must be found before panduan can deliver ZHUCCEOK; panduan first runs from
		// onResume, which comes after onCreate.
		guanzhu = (ImageView) findViewById(R.id.ImageView01);
		guanzhu.setOnClickListener(this);
		shanchang();
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
				new BitmapCache());
		doctor_touxiang = (ImageView) findViewById(R.id.doctor_touxiang);
		if (doctor.getPicPhoto() != null) {
			// The cache file name is the last segment after '/', e.g. "upload/doc/a12.jpg" gives
			// "a12.jpg". A stored copy is decoded from disk; otherwise SaveImage.save gets the
			// full URL and that name, and Volley loads the image with morentupian as both loading
			// and error placeholder.
			String[] paths = doctor.getPicPhoto().split("\\/");
			String fileName = paths[paths.length - 1];
			if (SaveImage.fileIsExists(fileName)) {
				bitmap = SaveImage.getDiskBitmap(fileName);
				doctor_touxiang.setImageBitmap(bitmap);
			} else {
				SaveImage.save(UrlCommon.BASEURL + doctor.getPicPhoto(), fileName);
				ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
						doctor_touxiang, R.drawable.morentupian,
						R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL + doctor.getPicPhoto(),
						imageListener);
			}
		} else {
			doctor_touxiang.setImageResource(R.drawable.morentupian);
		}
		// Stretched to the display size and shown before jiazai starts, so it stays up until
		// ZHUCEOK or EXCEPYION dismisses it.
		selectDialog = new WaitingDialog(this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = selectDialog.getWindow().getAttributes();
		params.height = display.getHeight();
		params.width = display.getWidth();
		selectDialog.getWindow().setAttributes(params);
		jiazai();
	}

	/**
	 * Posts the doctor id to FANS; only a "200" code leads to reading data.nfanNum into fans and
	 * sending ZHUCEO. Until then fensi shows getFansCount from initView.
	 */
	protected void jiazaifans() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", String.valueOf(doctor
						.getDoctorId())));
				try {
					fansResult = HttpRequest.httprequest(UrlCommon.FANS, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				JSONObject js;
				try {
					js = new JSONObject(fansResult);
					String code = js.getString("code");
					String data = js.getString("data");
					if (code.equals("200")) {
						JSONObject dataJson = new JSONObject(data);
						fans = dataJson.getInt("nfanNum");
						handler.sendEmptyMessage(ZHUCEO);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Adds one ZuheView chip per sign whose userId is 0, with 5 px margins on each side; e.g.
	 * signs with user ids 0, 7, 0 give two chips. A null sign list adds none.
	 */
	private void shanchang() {
		if (doctor.getDoctorSign() != null) {
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
				flowLayout.addView(view, lp);
			}
		}
	}

	/**
	 * Reads the integer data field: 0 sends KAIFANG, 1 sends GUANBI, and any other value sends
	 * nothing, so kaifang keeps its default false and booking stays blocked.
	 */
	private void yuyue() {
		new Thread() {
			public void run() {
				super.run();
				String response = null;
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(doctor
						.getDoctorId())));
				try {
					response = HttpRequest.httprequest(UrlCommon.YUYUEKAIGUAN,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				JSONObject js;
				try {
					js = new JSONObject(response);

					int data = js.getInt("data");
					if (data == 0) {
						handler.sendEmptyMessage(KAIFANG);
					} else if (data == 1) {
						handler.sendEmptyMessage(GUANBI);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	/**
	 * result is written by jiazai's thread and fansResult by jiazaifans's thread. kaifang is true
	 * only after yuyue reports data 0. isornot is 0 until a follow record is seen, 1 while one is
	 * known, and quxiao sets it back to 0.
	 */
	String result, fansResult;
	boolean kaifang;
	int isornot;

	/**
	 * Parses the clinic list with Gson; a missing data array becomes an empty list, so
	 * ZhenxiAdapter always gets a non-null list.
	 */
	protected void jiexi(String resultJson) {
		ZhensuosInfo zhensuosInfo = gson.fromJson(resultJson,
				ZhensuosInfo.class);
		clinics = zhensuosInfo.getData();
		if (clinics == null) {
			clinics = new ArrayList<ZhensuosInfo.Zhensuo>();
		}
		adapter = new ZhenxiAdapter(this, clinics);
		listView.setAdapter(adapter);
		ResolveConflict2.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {


			}
		});
	}

	/**
	 * Unlike the other request threads, this one returns right after a failed request, so the
	 * failure sends EXCEPYION once. A non-"200" code or an unparsable body also sends EXCEPYION,
	 * so the waiting dialog is dismissed on every path.
	 */
	private void jiazai() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("doctorid", String.valueOf(doctor
						.getDoctorId())));
				try {
					result = HttpRequest.httprequest(
							UrlCommon.YISHENGZHENSUO, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject js = new JSONObject(result);
					String code = js.getString("code");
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
	 * Fills the header from doctor. An address holds entries split by '#'; only the text before
	 * the first '-' of each entry is kept, one per line, and the trailing newline is dropped. For
	 * example, "A-1#B-2" shows as "A\nB", and "A-1" shows as "A".
	 */
	private void initView() {
		doctorNameText = (TextView) findViewById(R.id.text_linchuang);
		doctorNameText.setText(doctor.getDoctorName());
		addressText = (TextView) findViewById(R.id.text_suozai);
		if (doctor.getAddress() != null) {
			String address = doctor.getAddress().toString();
			if (address.contains("#")) {
				String add = "";
				String adds[] = address.split("#");
				for (int i = 0; i < adds.length; i++) {
					String ads[] = adds[i].split("-");
					add = add + ads[0] + "\n";
				}
				addressText.setText(add.substring(0, (add.length() - 1)));
			} else {
				String adds[] = address.split("-");
				addressText.setText(adds[0]);
			}
		}
		scoreText = (TextView) findViewById(R.id.text_xingji);
		// "#.#" keeps at most one decimal, so an average of 4.0 shows as 4 and 3.76 shows as 3.8;
		// the RatingBar gets the unrounded value.
		DecimalFormat df = new DecimalFormat("#.#");
		scoreText.setText("(" + df.format(doctor.getAvgValue()) + "分)");
		ratingBar = (RatingBar) findViewById(R.id.ratingBar2);
		ratingBar.setRating(doctor.getAvgValue());
		fensi = (TextView) findViewById(R.id.fensi);
		renshu = (TextView) findViewById(R.id.renshu);
		shijian = (TextView) findViewById(R.id.shijian);
		fensi.setText(new StringBuilder(String.valueOf(doctor.getFansCount())).toString());
		shijian.setText(new StringBuilder(String.valueOf(doctor.getWorkTimes())).toString());
		renshu.setText(new StringBuilder(String.valueOf(doctor.getPeopleCount())).toString());
		askLayout = (LinearLayout) findViewById(R.id.lll1);
		phoneLayout = (LinearLayout) findViewById(R.id.lll2);
		appointmentLayout = (LinearLayout) findViewById(R.id.lll3);
		askLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		appointmentLayout.setOnClickListener(this);
	}

	/**
	 * Sets up the shared title bar: back arrow, no right icon and a fixed title.
	 */
	private void initTitle() {
		iv_back = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tx_center = (TextView) findViewById(R.id.title_text);
		iv_back.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tx_center.setText("事务所信息");
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The action buttons below first check the network, showing the wifi panel when there is
		// none, and then check name, which onResume loads before any click can arrive.
		Intent bookIntent;
		switch (v.getId()) {
		case R.id.image_left:
			ZhenxinActivity.this.finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		case R.id.jiazai:
			// Retry re-shows the dialog because jiazai's reply is what dismisses it.
			selectDialog.show();
			jiazai();
			yuyue();
			// As after a resume, this follow check only shows the follow; it cancels none.
			isFirst = false;
			panduan();
			break;
		case R.id.ImageView01:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
				break;
			}
			if (name.equals("") || name == null) {
				Toast.makeText(this, "请登陆后再进行关注", Toast.LENGTH_SHORT).show();
				break;
			}
			// A tap while followed calls panduan, not quxiao, so guanzhuid is refreshed first,
			// because guanzhu itself never learns the new record's id. With isFirst true, ZHUCCEOK
			// then calls quxiao.
			if (isornot == 0) {
				guanzhu();
			} else if (isornot == 1) {
				panduan();
			}
			break;
		case R.id.lll1:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
				break;
			}
			if ("".equals(name) || name == null) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				Intent intent = new Intent(ZhenxinActivity.this,
						AskDoctorActivity.class);
				intent.putExtra("list", doctor);
				startActivity(intent);
			}
			break;
		case R.id.lll2:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
				break;
			}
			if ("".equals(name) || name == null) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				// shengcheng runs on its own thread, and the dialer opens at once without waiting
				// for its reply.
				shengcheng();
				Uri uri = Uri.parse("tel:" + doctor.getPhoneNumber());
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(dialIntent);
			}

			break;
		case R.id.lll3:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
				break;
			}
			if ("".equals(name) || name == null) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				// kaifang is false until yuyue's reply arrives, so an early tap is also refused.
				if (!kaifang) {
					Toast.makeText(this, "此大师没有开放预约", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				bookIntent = new Intent(this, MyyuyueActivity.class);
				bookIntent.putExtra("doctor", doctor);
				startActivity(bookIntent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends guanzhuid as "id". Only a "200" code clears isornot and sends ZHUCEOKKK; other codes
	 * leave the follow state and icon unchanged.
	 */
	private void quxiao() {
		new Thread() {
			public void run() {
				super.run();
				String response = null;
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", String.valueOf(guanzhuid)));
				try {
					response = HttpRequest.httprequest(UrlCommon.QUXIAOGUANZHU,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				JSONObject js;
				try {
					js = new JSONObject(response);
					String code = js.getString("code");
					if (code.equals("200")) {
						isornot = 0;
						handler.sendEmptyMessage(ZHUCEOKKK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Creates a follow with state "1" and an empty memo. Code "200" sends ZHUCEOKK and "300" sends
	 * CEOK; any other code sends nothing.
	 */
	private void guanzhu() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userid", userId));
				nvps.add(new BasicNameValuePair("state", String.valueOf(1)));
				nvps.add(new BasicNameValuePair("memo", ""));
				nvps.add(new BasicNameValuePair("doctorid", String.valueOf(doctor
						.getDoctorId())));
				String response = null;
				try {
					response = HttpRequest.httprequest(
							UrlCommon.GUANZHUYISHENG, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				JSONObject js;
				try {
					js = new JSONObject(response);
					String code = js.getString("code");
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
	 * Posts a record for userId and this doctor with typeId 2 and a fixed text. Its reply changes
	 * no field and sends no message, except EXCEPYION when the request throws.
	 */
	private void shengcheng() {
		new Thread() {
			public void run() {
				super.run();
				String code = null;
				String response = null;
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("typeId", String.valueOf(2)));
				nvps.add(new BasicNameValuePair("contents", "电话咨询"));
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(doctor
						.getDoctorId())));
				try {
					response = HttpRequest.httprequest(UrlCommon.WENXIAYIBU,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				JSONObject js;
				try {
					js = new JSONObject(response);
					code = js.getString("code");
					if (code.equals("200")) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	String name;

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
