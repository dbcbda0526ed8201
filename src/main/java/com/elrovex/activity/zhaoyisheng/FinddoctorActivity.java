/*
 * Shows a paged, filterable list of doctors for a region that arrives as a dash-separated "what"
 * extra, with every server call made on its own worker thread. Five loads (more-categories,
 * provinces, cities and districts, departments, doctor page) each post a message to the
 * main-thread handler. The handler parses the reply into the tab views or the list and sets that
 * load's slot in isOver, and the waiting dialog closes only once all five slots are true. Tabs,
 * search, the province picker and a pull-up gesture change shared fields such as page, what,
 * dprtId and workTimes, then call jiazai, whose thread reads those fields when it runs.
 */
package com.elrovex.activity.zhaoyisheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.searchactivity.SousuoActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrovex.activity.jiankang.ShengsInfo;
import com.elrovex.clinic.R;
import com.elrovex.common.ShengfenActivity;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.DingweiInfo;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.info.KeLeisInfo;
import com.elrovex.info.KeleiInfo;
import com.elrovex.mainactivity.MoreActivity;
import com.elrovex.publicy.ExpandTabView;
import com.elrovex.publicy.ViewLeft;
import com.elrovex.publicy.ViewMiddle;
import com.elrovex.publicy.ViewRight;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FinddoctorActivity extends Activity implements View.OnClickListener {

	TextView shezhi, rjia, qiehuan, search, bianhua;
	RelativeLayout wifi, tishixinxi, linear3;
	ImageView image_gengduo, eliminate;
	private ExpandTabView expandTabView;
	private ViewMiddle viewMiddle;
	private ViewLeft viewLeft;
	private ViewRight viewRight;
	PullToRefreshListView listview;
	List<Doctorsinfo.DoctorInfo> list;
	List<KeleiInfo.Kelei> listke;
	List<DingweiInfo.Dingwei> listshi, listqu;
	List<KeLeisInfo.Keilei> listleibie;
	/**
	 * page is the 1-based page sent to the server, reset to 1 by every new filter; -1 is the value
	 * sent for workTimes and the ids while no filter is chosen.
	 */
	int page = 1, workTimes, dprtId, provinceId, cityId, districtId;
	/** Counts the doctor-list loads started; each reply carries its load's number. */
	int loads;
	/**
	 * result, resultke, resultleibie and resultsheng hold raw JSON written by worker threads and
	 * read by the handler once the matching message arrives; result and resultke are set back to
	 * null after parsing.
	 */
	String provinceName, cityName, districtName, result, resultke,
			userId, resultleibie, what;
	/**
	 * Parts of the "what" extra: index 0 province, 1 city, 2 district, 5 search text, so onCreate
	 * needs at least six parts. For example "A-B-C-x-y-0" gives province A, city B, district C and
	 * search "0", which means no search.
	 */
	String[] info;
	ListView doctorListView;
	Gson gson;
	/**
	 * Message codes, each tied to one load and one isOver slot: HUCENTOK is slot 0
	 * (more-categories), ZHUCENOTOK slot 1 (region), ZHUCENTOK slot 2 (departments), ZHUCEK slot 3
	 * (provinces), ZHUCEOK slot 4 (doctors). EXCEPYION reports a failure of any load.
	 */
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
	static final int ZHUCENTOK = 113;
	private static final int EXCEPYION = 181;
	static final int ZHUCEK = 114;
	static final int HUCENTOK = 11;

	ShengsInfo sheng;
	String resultsheng, address;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views that worker threads must not.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HUCENTOK:
				isOver[0] = true;
				if (over()) {
					selectDialog.dismiss();
				}
				jiexileibie(resultleibie);
				break;
			case EXCEPYION:
				// A failure closes the dialog whatever the other slots say, ends the pull gesture
				// and shows the wifi panel, whose buttons open network settings or rerun every
				// load.
				selectDialog.dismiss();
				listview.onRefreshComplete();
				wifi.setVisibility(View.VISIBLE);
				break;
			// Each doctor-list load hands its own reply; one a later load has replaced is dropped.
			case ZHUCEOK:
				if (msg.arg1 != loads) {
					break;
				}
				listview.onRefreshComplete();
				wifi.setVisibility(View.GONE);
				jiexi((String) msg.obj);
				isOver[4] = true;
				if (over()) {
					selectDialog.dismiss();
				}
				break;

			case ZHUCENOTOK:
				isOver[1] = true;
				if (over()) {
					selectDialog.dismiss();
				}
				wifi.setVisibility(View.GONE);
				jiexidiqu(result);
				break;
			case ZHUCENTOK:
				isOver[2] = true;
				if (over()) {
					selectDialog.dismiss();
				}
				wifi.setVisibility(View.GONE);
				jiexikelei(resultke);
				break;
			case ZHUCEK:
				isOver[3] = true;
				if (over()) {
					selectDialog.dismiss();
				}
				wifi.setVisibility(View.GONE);
				jiexisheng(resultsheng);
				break;
			default:
				break;
			}
		}

	};
	WaitingDialog selectDialog;
	/**
	 * One flag per load slot. Reload paths clear only the slots of the loads they restart, so
	 * over() waits only for those.
	 */
	boolean isOver[] = new boolean[5];

	/**
	 * Replaces listleibie with the categories that the image_gengduo dialog lists.
	 */
	protected void jiexileibie(String json) {
		KeLeisInfo keLeisInfo = gson.fromJson(json, KeLeisInfo.class);
		listleibie = keLeisInfo.getData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaoyisheng);
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		eliminate = (ImageView) findViewById(R.id.eliminate);
		eliminate.setOnClickListener(this);
		linear3 = (RelativeLayout) findViewById(R.id.linear3);
		search = (TextView) findViewById(R.id.search);
		linear3.setOnClickListener(this);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		tishixinxi = (RelativeLayout) findViewById(R.id.tishixinx);
		tishixinxi.setVisibility(View.GONE);
		// Reads the dash-separated location string; onClick splits it again to pass its first five
		// parts on to other screens.
		address = this.getIntent().getStringExtra("what");
		info = address.split("-");
		what = info[5];
		provinceName = info[0];
		cityName = info[1];
		districtName = info[2];
		workTimes = -1;
		dprtId = -1;
		provinceId = -1;
		cityId = -1;
		districtId = -1;
		// "0" stands for no search term, so the search text and its clear button appear only for a
		// real term.
		if (!what.equals("0")) {
			search.setText(what);
			eliminate.setVisibility(View.VISIBLE);
		}
		qiehuan = (TextView) findViewById(R.id.image_right1);
		qiehuan.setText("切换[" + provinceName + "]");
		qiehuan.setOnClickListener(this);
		// An empty id is turned into "0" by jiazai before it is sent.
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		userId = sp.getString("id", "");
		list = new ArrayList<Doctorsinfo.DoctorInfo>();
		listshi = new ArrayList<DingweiInfo.Dingwei>();
		listqu = new ArrayList<DingweiInfo.Dingwei>();
		listke = new ArrayList<KeleiInfo.Kelei>();
		listleibie = new ArrayList<KeLeisInfo.Keilei>();
		// The dialog is stretched below to the full display size and cannot be dismissed by an
		// outside touch, so it stays until the loads finish or one fails.
		selectDialog = new WaitingDialog(FinddoctorActivity.this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高 
		android.view.WindowManager.LayoutParams p = selectDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值 
		p.height = d.getHeight();
		p.width = d.getWidth();
		selectDialog.getWindow().setAttributes(p); // 设置生效 
		// initview creates the tab views and starts three loads. initValue and initListener then
		// use those views, so this order is required.
		initview();
		initValue();
		initListener();
		// These two loads, together with the three started in initview, cover all five isOver
		// slots.
		jiazaileibie();
		jiazaisheng();

	}

	private void jiazaileibie() {
		new Thread() {

			public void run() {
				super.run();
				try {
					resultleibie = HttpRequest.httprequest(UrlCommon.LIBIE,
							null);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				// A null reply posts no message, so slot 0 stays unset.
				if (resultleibie != null) {
					try {
						JSONObject jsonobj = new JSONObject(resultleibie);
						String code = jsonobj.getString("code");
						// Only the status is checked here; the handler parses the same stored
						// string again on the main thread.
						if (code.equals("200")) {
							handler.sendEmptyMessage(HUCENTOK);
						} else {
							handler.sendEmptyMessage(EXCEPYION);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
					}
				}
			}
		}.start();

	}

	protected void jiexisheng(String json) {
		// Kept whole so that onClick can serialize it back to JSON for the province picker.
		sheng = gson.fromJson(json, ShengsInfo.class);

	}

	private void jiazaisheng() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The province request sends superid "0", and its reply reports status through a
				// boolean "success" field rather than a "code" field.
				nvps.add(new BasicNameValuePair("superid", "0"));
				try {
					resultsheng = HttpRequest.httprequest(UrlCommon.SHENG, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject jsonobj = new JSONObject(resultsheng);
					boolean success = jsonobj.getBoolean("success");
					if (success) {
						handler.sendEmptyMessage(ZHUCEK);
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

	protected void jiexikelei(String json) {
		KeleiInfo keleiInfo = gson.fromJson(json, KeleiInfo.class);
		// A missing data array becomes an empty list so that viewMiddle always receives a list.
		listke = keleiInfo.getData();
		if (listke == null) {
			listke = new ArrayList<KeleiInfo.Kelei>();
		}
		viewMiddle.setList(listke);
		resultke = null;
	}

	protected void jiexidiqu(String json) {
		// Both lists are cleared first, so a province change replaces the entries rather than
		// adding to them.
		listshi.clear();
		listqu.clear();
		DingweiInfo dingweiInfo = gson.fromJson(json, DingweiInfo.class);
		List<DingweiInfo.Dingwei> listzong = dingweiInfo.getData();
		if (listzong == null) {
			listzong = new ArrayList<DingweiInfo.Dingwei>();
		}
		// Entries with level 2 go to listshi and level 3 to listqu; others are dropped. For
		// example levels 1, 2, 3, 3 give one city and two districts.
		for (int i = 0; i < listzong.size(); i++) {
			if (listzong.get(i).getLevelNumber() == 2) {

				listshi.add(listzong.get(i));
			} else if (listzong.get(i).getLevelNumber() == 3) {
				listqu.add(listzong.get(i));
			}
		}
		viewLeft.setList(listshi, listqu, FinddoctorActivity.this);
		result = null;

	}

	protected void jiexi(String json) {
		Doctorsinfo doctorsinfo = gson.fromJson(json,
				Doctorsinfo.class);
		List<Doctorsinfo.DoctorInfo> listnDoctorInfos = doctorsinfo.getData();
		if (listnDoctorInfos == null) {
			listnDoctorInfos = new ArrayList<Doctorsinfo.DoctorInfo>();
		}
		// Page 1 replaces the list and later pages append. The list is also cleared by callers
		// that reset page, before the reply arrives.
		if (page == 1) {
			list.clear();
		}
		for (int i = 0; i < listnDoctorInfos.size(); i++) {
			list.add(listnDoctorInfos.get(i));
		}
		if (list.size() == 0) {
			tishixinxi.setVisibility(View.VISIBLE);
		} else {
			tishixinxi.setVisibility(View.GONE);
		}
		// A new adapter is built each time. The view then scrolls to the first new row with a
		// 40-pixel offset: with 20 rows already shown and 10 arriving, the list grows to 30 and
		// row 20 is placed near the top; on page 1 it goes to row 0.
		MylistAdapter adapter = new MylistAdapter(FinddoctorActivity.this, list);
		doctorListView.setAdapter(adapter);
		doctorListView.setSelectionFromTop(list.size() - listnDoctorInfos.size(),
				40);
	}

	private void initListener() {
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				// Joins as "name@id"; onRefresh splits on "@" and parses the id part into dprtId.
				onRefresh(viewMiddle, showText + "@" + distance);
			}
		});

		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				// The left view supplies "city-district", which onRefresh splits on "-".
				onRefresh(viewLeft, showText);
			}
		});

		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				// Joins as "label-years"; onRefresh splits on "-" and parses the second part into
				// workTimes.
				onRefresh(viewRight, showText + "-" + distance);

			}
		});
	}

	/**
	 * The order here must match the tab titles: left is region (0), middle is category (1), right
	 * is years (2). getPosition relies on this index.
	 */
	private void initValue() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("地区");
		mTextArray.add("类别");
		mTextArray.add("道行");

		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("地区", 0);
		expandTabView.setTitle("类别", 1);
		expandTabView.setTitle("道行", 2);
	}

	private void initview() {
		image_gengduo = (ImageView) findViewById(R.id.image_gengduo);
		image_gengduo.setOnClickListener(this);
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		// The tab views are handed the same list objects that the parse methods later fill or
		// replace through setList.
		viewMiddle = new ViewMiddle(this, listke);
		viewLeft = new ViewLeft(this, listshi, listqu);
		viewRight = new ViewRight(this);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setImageResource(R.drawable.fangdajing);
		tv_center.setText("找大师");
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		listview = (PullToRefreshListView) findViewById(R.id.listview_yisheng);
		// Only pulling up from the end is enabled, and the listener uses that gesture to fetch the
		// next page.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.setOnRefreshListener(listener);
		doctorListView = listview.getRefreshableView();
		jiazai();
		jiazaixin();
		jiazaikelei();

	}

	private void jiazaikelei() {
		new Thread() {
			public void run() {
				super.run();
				try {

					resultke = HttpRequest.httprequest(UrlCommon.KELEI,
							null);

				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject jsonobj = new JSONObject(resultke);
					String code = jsonobj.getString("code");
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCENTOK);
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

	private void jiazaixin() {
		new Thread() {
			public void run() {
				super.run();
				if (userId == null && userId == "") {
					userId = "0";
				}
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The region request is keyed by province name, so it must be rerun whenever
				// provinceName changes.
				nvps.add(new BasicNameValuePair("name", provinceName));
				try {
					result = HttpRequest.httprequest(UrlCommon.DINGWEI, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject jsonobj = new JSONObject(result);
					String code = jsonobj.getString("code");
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCENOTOK);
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

	private void jiazai() {
		// The load number is taken on the main thread before the thread starts, so the handler can
		// compare it with loads. For example, if loads 3 and 4 are both running, a reply tagged 3
		// is dropped because loads is already 4.
		final int load = ++loads;
		new Thread() {
			public void run() {
				super.run();
				// Callers set what to "0" when it is null, and it is turned to null here so that
				// no search text is sent.
				if (what.equals("0")) {
					what = null;
				}
				// Until a region tab sets isFirst to false, city and district are cleared, so the
				// first queries cover the whole province.
				if (isFirst) {
					districtName = null;
					cityName = null;
				}
				if (userId == null || userId.equals("")) {
					userId = "0";
				}
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("workTimes", String
						.valueOf(workTimes)));
				nvps.add(new BasicNameValuePair("provinceName", provinceName));
				nvps.add(new BasicNameValuePair("cityName", cityName));
				nvps.add(new BasicNameValuePair("districtName", districtName));
				nvps.add(new BasicNameValuePair("dprtId", String.valueOf(dprtId)));
				nvps.add(new BasicNameValuePair("sercheText", what));
				nvps.add(new BasicNameValuePair("provinceId", String
						.valueOf(provinceId)));
				nvps.add(new BasicNameValuePair("cityId", String.valueOf(cityId)));
				nvps.add(new BasicNameValuePair("districtId", String
						.valueOf(districtId)));
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
				// The reply is kept in a local and passed in the message, so a later load cannot
				// overwrite it before the handler reads it.
				String response = null;
				try {
					response = HttpRequest.httprequest(UrlCommon.ZHAOYISHENG,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject jsonobj = new JSONObject(response);
					String code = jsonobj.getString("code");
					System.out.println(response);
					if (code.equals("200")) {
						// arg1 carries the load number and obj the raw JSON.
						handler.obtainMessage(ZHUCEOK, load, 0, response).sendToTarget();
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

	ImageView iv_left, iv_right;
	TextView tv_center;

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.image_right:
			// Opens the search screen with the first five location parts, leaving out the search
			// text; its reply comes back under request code 2. linear3 does the same.
			String[] iconParts = address.split("-");
			Intent iconIntent = new Intent(FinddoctorActivity.this,
					SousuoActivity.class);
			iconIntent.putExtra("what", iconParts[0] + "-" + iconParts[1] + "-" + iconParts[2]
					+ "-" + iconParts[3] + "-" + iconParts[4]);
			iconIntent.putExtra("which", "2");
			startActivityForResult(iconIntent, 2);
			break;
		case R.id.image_right1:
			Intent provinceIntent = new Intent(FinddoctorActivity.this,
					ShengfenActivity.class);
			// The province picker gets the stored province data as JSON and replies under request
			// code 1.
			provinceIntent.putExtra("json", gson.toJson(sheng));
			provinceIntent.putExtra("qufen", 1);
			startActivityForResult(provinceIntent, 1);
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(FinddoctorActivity.this);
			break;
		case R.id.jiazai:
			// Reload clears every slot and reruns all five loads, so the dialog stays until all of
			// them succeed.
			isOver[0] = false;
			isOver[1] = false;
			isOver[2] = false;
			isOver[3] = false;
			isOver[4] = false;
			selectDialog.show();
			// jiazai turns "0" back into null when it runs.
			if (what == null) {
				what = "0";
			}
			jiazai();
			jiazaixin();
			jiazaikelei();
			jiazaisheng();
			jiazaileibie();
			break;
		case R.id.linear3:
			String[] barParts = address.split("-");
			Intent barIntent = new Intent(FinddoctorActivity.this,
					SousuoActivity.class);
			barIntent.putExtra("what", barParts[0] + "-" + barParts[1] + "-" + barParts[2] + "-"
					+ barParts[3] + "-" + barParts[4]);
			barIntent.putExtra("which", "2");
			startActivityForResult(barIntent, 2);
			break;
		case R.id.image_gengduo:
			String[] ad = address.split("-");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FinddoctorActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setIcon(getResources().getDrawable(R.drawable.tishi));
			builder.setTitle("请选择分类");
			// Items come from the last more-categories reply; an empty list gives a dialog with
			// only the cancel button.
			String[] jibing = new String[listleibie.size()];
			for (int i = 0; i < jibing.length; i++) {
				jibing[i] = listleibie.get(i).getName();
			}
			builder.setItems(jibing, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(FinddoctorActivity.this,
							MoreActivity.class);
					intent.putExtra("what", ad[0] + "-" + ad[1] + "-" + ad[2]
							+ "-" + ad[3] + "-" + ad[4]);
					intent.putExtra("which", "3");
					// The chosen category's name and id go to MoreActivity, whose reply comes back
					// under request code 3.
					intent.putExtra("name", listleibie.get(which).getName());
					intent.putExtra("id", listleibie.get(which).getId());
					startActivityForResult(intent, 3);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			break;
		case R.id.eliminate:
			search.setText("");
			// Clearing the search restarts from page 1 and reloads only the doctor list, so only
			// slot 4 is cleared.
			what = "0";
			page = 1;
			list.clear();
			isOver[4] = false;
			jiazai();
			selectDialog.show();
			eliminate.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Stays true until the first region tab choice, which lets jiazai keep the chosen city and
	 * district.
	 */
	boolean isFirst = true;
	private PullToRefreshBase.OnRefreshListener<ListView> listener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Only the pull-up gesture is handled: it advances page, and jiexi then appends the
			// new rows.
			if (listview.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
				if (listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					if (what == null) {
						what = "0";
					}
					page++;
					jiazai();
				}
			}
		}

	};

	/**
	 * The order is fixed by initValue, and getPosition maps a tab view back to that index.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();

	private void onRefresh(View view, String showText) {
		// Closes the open tab popup first. A choice equal to the current title, or a view not in
		// mViewArray, changes nothing.
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0
				&& !expandTabView.getTitle(position).equals(showText)) {
			if (position == 0) {
				// For example "X-Y" sets cityName X and districtName Y with title Y, while "X-全部"
				// means the whole city: districtName becomes null and the title shows X.
				String dizhi[] = showText.split("-");
				cityName = dizhi[0];
				districtName = dizhi[1];
				expandTabView.setTitle(districtName, position);
				if (districtName.equals("全部")) {
					districtName = null;
					expandTabView.setTitle(dizhi[0], position);
				}
				isFirst = false;
				if (what == null) {
					what = "0";
				}
				page = 1;
				isOver[4] = false;
				jiazai();
				selectDialog.show();
			} else if (position == 1) {
				if (what == null) {
					what = "0";
				}
				String kelei[] = showText.split("@");
				String keleiming = kelei[0];
				expandTabView.setTitle(keleiming, position);
				// For example "Name@12" shows the title Name and sets dprtId to 12;
				// Integer.valueOf throws if the id part is not a number.
				dprtId = Integer.valueOf(kelei[1]);
				page = 1;
				isOver[4] = false;
				jiazai();
				selectDialog.show();
			} else if (position == 2) {
				if (what == null) {
					what = "0";
				}
				String linchuang[] = showText.split("-");
				String nianxian = linchuang[0];
				expandTabView.setTitle(nianxian, position);
				// For example "Label-5" shows the title Label and sets workTimes to 5.
				workTimes = Integer.valueOf(linchuang[1]);
				page = 1;
				isOver[4] = false;
				jiazai();
				selectDialog.show();

			}
		}
	}

	private int getPosition(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			// Matches by reference, so only the three instances added in initValue are found.
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// The activity finishes only when expandTabView.onPressBack returns false.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent is ignored. Request 1 is the province picker, 2 the search screen and
		// 3 the category screen.
		if (data != null) {
			if (requestCode == 1) {
				provinceName = data.getStringExtra("sheng");
				// Slots 1 and 4 are cleared because the region list and the doctor page both
				// reload; the other slots stay true, so the dialog closes once these two replies
				// arrive.
				isOver[1] = false;
				eliminate.setVisibility(View.GONE);
				jiazaixin();
				cityName = null;
				search.setText("");
				what = "0";
				districtName = null;
				// The province change resets the text, category and years filters. The id fields
				// are left as they were.
				workTimes = -1;
				dprtId = -1;
				qiehuan.setText("切换[" + provinceName + "]");
				expandTabView.setTitle("地区", 0);
				expandTabView.setTitle("类别", 1);
				expandTabView.setTitle("道行", 2);
				page = 1;
				list.clear();
				isOver[4] = false;
				jiazai();
				selectDialog.show();
			} else if (requestCode == 2) {
				page = 1;
				list.clear();
				what = data.getStringExtra("what");
				// The search screen returns "0" for no text. It is shown as empty and then turned
				// back into "0", which jiazai sends as null.
				if (what.equals("0")) {
					what = "";
				}
				search.setText(what);
				eliminate.setVisibility(View.VISIBLE);
				if (what == null || what.equals("")) {
					what = "0";
				}
				isOver[4] = false;
				jiazai();
				selectDialog.show();
			} else if (requestCode == 3) {
				page = 1;
				list.clear();
				// The category screen's text is used exactly as returned, with no "0" mapping.
				what = data.getStringExtra("what");
				search.setText(what);
				eliminate.setVisibility(View.VISIBLE);
				isOver[4] = false;
				jiazai();
				selectDialog.show();
			}
		}
	}

	/**
	 * Returns true only when all five slots are set, and stops at the first one that is false.
	 */
	public boolean over() {
		boolean over = true;
		for (int i = 0; i < isOver.length; i++) {
			if (isOver[i] == false) {
				over = false;
				break;
			}
		}
		return over;

	}
}
