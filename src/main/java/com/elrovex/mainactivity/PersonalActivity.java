/*
 * Shows the user's profile page. onCreate builds the views and a full-screen WaitingDialog.
 * onResume reads the stored login from the SharedPreferences file "test" and either shows a
 * logged-out state or calls jiazai, which posts the user id on a worker thread and reports the
 * outcome to handler as ZHUCEOK, ZHUCENOTOK or EXCEPYION. On the main thread, handler dismisses
 * the dialog, toggles the wifi retry panel and, on success, passes the stored reply to jiexi,
 * which fills in the counts, gender icon, name and avatar. Each click target opens its own screen,
 * or LoginActivity while no name is stored.
 */
package com.elrovex.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.example.jpushdemo.ExampleApplication;
import com.example.searchactivity.GuanzhuActivity;
import com.example.searchactivity.ShoucangActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.jiankang.TianjiaActivity;
import com.elrovex.activity.jiuzhen.JiuzhenActivity;
import com.elrovex.activity.zhenhou.FankuiActivity;
import com.elrovex.activity.jiankang.DanganActivity;
import com.elrovex.activity.jiankang.RijiActivity;
import com.elrovex.activity.jiuzhen.JifenActivity;
import com.elrovex.adapter.PersonalAdapter;
import com.elrovex.naoling.Yongyaotixing_Activity;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.UsersInfo;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.CircleImageView;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PersonalActivity extends Activity implements OnClickListener {
	/**
	 * Message code for a failed request or an unparsable reply; handler shows the wifi panel so
	 * the user can open settings or retry.
	 */
	private static final int EXCEPYION = 181;
	int i=0;
    CircleImageView imageView;
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may change views; jiazai's worker thread only sends message codes here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success: jiexi reads result, which the worker thread assigned before sending this
			// message.
			case ZHUCEOK:
				jiexi(result);
				selectDialog.dismiss();
				wifi.setVisibility(View.GONE);
				break;
			// The server answered with a code other than "200"; the dialog closes and the profile
			// keeps whatever it showed before.
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				selectDialog.dismiss();
				break;
				case EXCEPYION:
					selectDialog.dismiss();
					wifi.setVisibility(View.VISIBLE);
					break;
			default:
				break;
			}
		}
	};
	/**
	 * Message codes sent by jiazai; each must differ from EXCEPYION (181) so that the switch in
	 * handler picks exactly one branch.
	 */
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
	String nicname;
	private ListView listView;
	private RelativeLayout rowConsult;
	private RelativeLayout rowAppointment;
	private RelativeLayout rowVisit;
	private RelativeLayout rowFeedback;
	private String name;
	private String pwd;
	private ImageView title_Left_ImageView;
	private ImageView title_RightImageView;
	private TextView title_TextView;
	private RelativeLayout titleLayout;
	private LinearLayout bianjiziliaoClickLayout;

	private ImageView dengluImageView;
	/**
	 * Raw reply body written by jiazai's worker thread and read later on the main thread by
	 * handler.
	 */
	String result;
	String userId;
	TextView text_username;
	TextView wangjimima_textview;
	RelativeLayout wifi;
	TextView shezhi;
	TextView rjia;
	/**
	 * Shown once in onCreate and sized to the screen; dismissed by every handler branch, or by
	 * onResume when no login is stored.
	 */
	WaitingDialog selectDialog;
	/**
	 * Set by jiexi; serialised to JSON for EditdataActivity, with an empty Userinfo substituted
	 * while no profile has loaded.
	 */
	UsersInfo.Userinfo userInfo;
	TextView guanzhuCount;
	TextView shoucangCount;
	private ImageView xingbie;
	LinearLayout shoucang;
	LinearLayout guanzhu;

	private RelativeLayout detailLayout;

	TextView text_guanzhu;

	TextView text_shoucang;
	ImageLoader imageLoader;
	Bitmap bitmap;

	Gson gson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		TabBar.bind(this, R.id.tab_personal);

		wifi=(RelativeLayout) findViewById(R.id.relatwifi);
		shezhi=(TextView) findViewById(R.id.shezhi);
		rjia=(TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		guanzhuCount = (TextView) findViewById(R.id.text_guanzhu1);
		shoucangCount = (TextView) findViewById(R.id.text_shoucang1);
		text_username = (TextView) findViewById(R.id.text_username);
		xingbie = (ImageView) findViewById(R.id.xingbie);
		shoucang = (LinearLayout) findViewById(R.id.shoucang);
		guanzhu = (LinearLayout) findViewById(R.id.guanzhu);
		shoucang.setOnClickListener(this);
		guanzhu.setOnClickListener(this);
		initTitle();
		// The dialog is up before any request starts; onResume dismisses it when logged out,
		// otherwise the reply from jiazai does.
		selectDialog = new WaitingDialog(this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		p.height = d.getHeight();   //高度设置为屏幕
		p.width = d.getWidth();    //宽度设置为屏幕
		selectDialog.getWindow().setAttributes(p);  //设置生效
		// Volley loader for avatars not yet on disk, with BitmapCache as its ImageCache.
		imageLoader=new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
		findViewById(R.id.bianjiziliao).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no stored name the user must log in first; otherwise EditdataActivity gets
				// the current profile as JSON under the extra "json".
				if (name.equals("")||name==null) {
					Intent intent = new Intent(PersonalActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {

					Intent intent = new Intent(PersonalActivity.this, EditdataActivity.class);
					// Before the first successful load userInfo is null, so an empty Userinfo,
					// built through the inner-class form info.new, is sent instead.
					if (userInfo == null) {

						UsersInfo info = new UsersInfo();
						userInfo = info.new Userinfo();
					}

					intent.putExtra("json", gson.toJson(userInfo));
					startActivity(intent);
				}
			}
		});
		// imageView and iconImageView are the same view; imageView is the field that jiexi and
		// onResume update.
		imageView = (CircleImageView) findViewById(R.id.image_touxiang);
		CircleImageView iconImageView=(CircleImageView) findViewById(R.id.image_touxiang);
		iconImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same routing as the edit-profile button above, so tapping the avatar also opens
				// the editor.
				if (name.equals("")||name==null) {
					Intent intent = new Intent(PersonalActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {

					Intent intent = new Intent(PersonalActivity.this, EditdataActivity.class);
					if (userInfo == null) {

						UsersInfo info = new UsersInfo();
						userInfo = info.new Userinfo();
					}

					intent.putExtra("json", gson.toJson(userInfo));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Parses the reply into UsersInfo and keeps its data part; follows and collections become the
	 * two count labels.
	 */
	protected void jiexi(String json) {
		UsersInfo info = gson.fromJson(json,UsersInfo.class);
		userInfo = info.getData();
		guanzhuCount.setText(userInfo.getFollows() + "");
		shoucangCount.setText(userInfo.getCollections() + "");
		// Gender 0 shows the boy icon and 1 the girl icon; any other value leaves the icon
		// unchanged.
		if (userInfo.getGender() == 0) {
			xingbie.setImageResource(R.drawable.boy);
		} else if (userInfo.getGender() == 1) {
			xingbie.setImageResource(R.drawable.gril);
		}
		// A null or empty nickname falls back to the login name read from preferences.
		if (userInfo.getNickName() != null && !userInfo.getNickName().equals("")) {
			text_username.setText(userInfo.getNickName());
		} else {
			text_username.setText(name);
		}
		if (userInfo.getAvatar()!=null) {
			// The last slash-separated segment of the avatar path is the disk file name; for
			// example, "/upload/a/b.png" gives "b.png".
			String [] segments = userInfo.getAvatar().split("\\/");
			String fileName=segments[segments.length-1];
			// A copy already on disk is shown directly. Otherwise the image is saved under that
			// name for later visits, and Volley loads it now with morentouxiang as both
			// placeholder and error image.
			if (SaveImage.fileIsExists(fileName)) {
				bitmap = SaveImage.getDiskBitmap(fileName);
				imageView.setImageBitmap(bitmap);
			}else {
        		// The avatar path is relative and is prefixed with UrlCommon.BASEURL both for
        		// saving and for loading.
        		SaveImage.save(UrlCommon.BASEURL+userInfo.getAvatar(),fileName);
        		ImageListener listener=ImageLoader.getImageListener(imageView,
						R.drawable.morentouxiang, R.drawable.morentouxiang);
			imageLoader.get(UrlCommon.BASEURL+ userInfo.getAvatar(),listener);
				}
		}else {
			imageView.setImageResource(R.drawable.morentouxiang);
		}
	}

	/**
	 * 请求网络，按用户id获取个人中心信息
	 */
	private void jiazai() {

		// The request runs off the main thread; every view change goes through handler.
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", userId));
				try {
					// The whole body is kept in result so that jiexi can parse it in full after
					// ZHUCEOK.
					result = HttpRequest.httprequest(UrlCommon.GERENZHONGXIN, nvps);
				} catch (Exception e) {
					e.printStackTrace();
					// Returning here skips the JSON step, which would otherwise run on a result
					// that this attempt did not set.
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				JSONObject objson;
				try {
					objson = new JSONObject(result);
					// Only the string code "200" counts as success; a reply without a "code" key
					// throws and is reported as EXCEPYION.
					String code = objson.getString("code");
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCEOK);
					} else {
						handler.sendEmptyMessage(ZHUCENOTOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}

			}
		}.start();

	}

	/**
	 * Wires up the list, the title bar and the four rows; onResume calls it again, so each call
	 * sets a new PersonalAdapter and registers the same listeners again.
	 */
	private void initTitle() {
		listView = (ListView) findViewById(R.id.personal_listview);
		PersonalAdapter adapter = new PersonalAdapter(this);
		listView.setAdapter(adapter);
		// Runs after setAdapter, because the height it sets depends on the adapter's rows.
		ResolveConflict.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 opens TianjiaActivity with extra "yu" = 100. Row 1 opens the message
				// centre; rows 2 to 5 open the health record, diary, medication reminders and points.
				if (position == 0) {
					if (name.equals("")||name==null) {
						Intent intent = new Intent(PersonalActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(PersonalActivity.this, TianjiaActivity.class);
						intent.putExtra("yu", 100);
						startActivity(intent);
					}
				}
				if (position == 1) {
					if (name.equals("")||name==null) {
						Intent intent = new Intent(PersonalActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(PersonalActivity.this, XiaoxiCenterActivity.class);
						startActivity(intent);
					}
				}
				// Positions 2 to 5 index this array at position minus 2; for example, position 3
				// opens RijiActivity.
				Class<?>[] rows = { DanganActivity.class, RijiActivity.class, Yongyaotixing_Activity.class, JifenActivity.class };
				if (position >= 2) {
					// Only the empty string is tested here; onResume reads name with "" as the
					// default, so an absent key still leads to LoginActivity.
					startActivity(new Intent(PersonalActivity.this, name.equals("") ? LoginActivity.class : rows[position - 2]));
				}
			}
		});

		title_Left_ImageView = (ImageView) findViewById(R.id.image_left);
		title_RightImageView = (ImageView) findViewById(R.id.image_right);
		title_TextView = (TextView) findViewById(R.id.title_text);
		

		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		// Alpha 0 makes the title bar's background fully transparent.
		titleLayout.getBackground().setAlpha(0);
	

	

		title_Left_ImageView.setVisibility(View.GONE);
		// This icon opens ShezhiActivity through onClick and is hidden while logged out.
		title_RightImageView.setImageResource(R.drawable.personalxitongshezhi);
		title_TextView.setText("个人中心");
		title_TextView.setTextColor(Color.BLACK);
		
		rowConsult = (RelativeLayout) findViewById(R.id.r1);
		rowAppointment = (RelativeLayout) findViewById(R.id.r2);
		rowVisit = (RelativeLayout) findViewById(R.id.r3);
		rowFeedback = (RelativeLayout) findViewById(R.id.r4);

		title_RightImageView.setOnClickListener(this);
		
		rowConsult.setOnClickListener(this);
		rowAppointment.setOnClickListener(this);
		rowVisit.setOnClickListener(this);
		rowFeedback.setOnClickListener(this);

		text_guanzhu = (TextView) findViewById(R.id.text_guanzhu);
		text_guanzhu.setOnClickListener(this);
		text_shoucang = (TextView) findViewById(R.id.text_shoucang);
		text_shoucang.setOnClickListener(this);
	}

	long time ;

	/**
	 * Runs every time the screen returns, so a login or logout made elsewhere is picked up and the
	 * profile is fetched again.
	 */
	protected void onResume() {
		super.onResume();
		// Each key is read with "" as its default, so every value read here is non-null even
		// before the first login.
		SharedPreferences preferences = getSharedPreferences("test", MODE_PRIVATE);
		initTitle();
		name = preferences.getString("name", "");
		pwd = preferences.getString("pwd", "");
		nicname = preferences.getString("nicname", "");
		userId=preferences.getString("id", "");
		detailLayout = (RelativeLayout) findViewById(R.id.xiangxixinxi);

		// Logged out: zero counts, the default avatar, and the detail area and settings icon
		// hidden; INVISIBLE keeps their space in the layout.
		if (name.equals("") || name == null) {
			selectDialog.dismiss();
			guanzhuCount.setText("0");
			shoucangCount.setText("0");
			imageView.setImageResource(R.drawable.personal_avatar);
			detailLayout.setVisibility(View.INVISIBLE);
			title_RightImageView.setVisibility(View.INVISIBLE);
		} else {
			detailLayout.setVisibility(View.VISIBLE);
			title_RightImageView.setVisibility(View.VISIBLE);
			// Logged in: the stored id is sent by jiazai; the dialog is shown only in onCreate, so
			// later reloads run without it.
			jiazai();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_right:

			Intent settingsIntent = new Intent(this, ShezhiActivity.class);
			startActivity(settingsIntent);

			break;
		case R.id.shezhi:
			// Button on the wifi panel that appears after EXCEPYION; it hands the user off through
			// HttpRequest.intentwifi.
			HttpRequest.intentwifi(PersonalActivity.this);
			break;
		case R.id.jiazai:
			// Retry button on the same panel; the panel stays visible until handler gets ZHUCEOK
			// or ZHUCENOTOK.
			jiazai();
			break;
		// Every row case below follows one rule: with no stored name it opens LoginActivity,
		// otherwise it opens that row's own screen.
		case R.id.r1:
			if (name.equals("")||name==null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, NZixunActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.guanzhu:
			if (name.equals("")||name==null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, GuanzhuActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.shoucang:
			if (name.equals("")||name==null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ShoucangActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.r2:
			if (name.equals("")||name==null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, WodeYuyueActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.r3:
			if (name.equals("")||name==null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, JiuzhenActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.r4:
			if (name.equals("")||name==null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, FankuiActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}
	/**
	 * One Timer with its own thread serves every back-press reset for this activity instance.
	 */
	Timer timer=new Timer();
	private static Boolean isQuit = false;
	 /**
	  * Back key must be pressed twice to quit. The first press sets
	  * isQuit, which the Timer clears after 2000 ms on its own thread. A second press within that
	  * window finishes the activity and ends the process. isQuit is static, so the state is shared
	  * by all instances.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isQuit) {
				isQuit = true;
				TimerTask task= new TimerTask() {
					
					@Override
					public void run() {
						isQuit =false;
					}
				};
				timer.schedule(task, 2000);
				} else {
					finish();
					System.exit(0);
				}
			}
		// Both back presses and all other keys reach this return of false.
		return false;
		}
}
