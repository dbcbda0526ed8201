/*
 * Shows one doctor's profile, passed in as the serializable "list" extra, with paged user reviews,
 * rating rows, a fan count, appointment availability and a follow toggle. Each server call runs on
 * its own Thread through HttpRequest.httprequest and keeps its raw JSON in a field or local
 * variable. Most calls then report to handler by message code, and handler updates views on the
 * main thread. Two review loaders share page and sign: jiazai fetches the full list, whose parse
 * also builds the tag bar once, and jiazaibiaoqian fetches reviews for one tag; both feed xianshi,
 * which merges pages into listping. The isOver flags keep the waiting dialog up until pending
 * loaders finish, and isornot, isFirst and guanzhuid coordinate the follow check, follow and
 * unfollow calls.
 */
package com.elrovex.activity.zhaoyisheng;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elrovex.adapter.PingfenAdapter;
import com.elrovex.adapter.YipingAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.info.YishengDoctor;
import com.elrovex.info.YishengPingInfo;
import com.elrovex.info.YishengPingInfo.Yishengping.BaseJudgeDTO;
import com.elrovex.info.YishengPingInfo.Yishengping.DoctorAndSignDTO;
import com.elrovex.info.YishengPingInfo.Yishengping.UserJudgeListDTO;
import com.elrovex.mainactivity.LoginActivity;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.FlowLayout;
import com.elrovex.view.WaitingDialog;
import com.elrovex.view.ZuheView;
import com.elrovex.wenyisheng.AskDoctorActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class YishengpingActivity extends Activity implements View.OnClickListener,
		YipingAdapter.Callback {
	/**
	 * Volley image loader backed by BitmapCache on the application's shared request queue; it is
	 * only used when the doctor's photo is not already on disk.
	 */
	ImageLoader imageLoader;
	// 头像
	ImageView doctor_touxiang;
	// 右按钮
	ImageView iv_right;
	// 左按钮
	ImageView iv_back;
	// 标题
	TextView tx_center;
	// 临床
	TextView doctorNameText;
	// 坐诊地址
	TextView addressText;
	// 星级
	TextView scoreText;
	// 粉丝
	TextView fensi;
	// 人数
	TextView renshu;
	// 时间
	TextView shijian;
	// 关注
	ImageView guanzhu;
	// 预约等布局
	TextView shan1, shan2, shan3, shan4, shan5;
	LinearLayout askLayout, phoneLayout, appointmentLayout;
	ImageView biao1, biao2, biao3, biao4, biao5;
	ImageView[] im = new ImageView[5];
	TextView[] tv = new TextView[5];
	// 擅长
	FlowLayout flowLayout;
	// 评价
	RatingBar ratingBar;
	// 评价列表
	ListView listView;
	// 用户名
	String userId;
	// 详情
	Doctorsinfo.DoctorInfo doctor;
	// json解析
	Gson gson;
	TextView shezhi, rjia;
	// wifi
	RelativeLayout wifi;
	// 等待框
	WaitingDialog selectDialog;
	/**
	 * Doctor tags from the review response; only entries with a nonzero userId become filter tags
	 * in the tag bar.
	 */
	List<YishengPingInfo.Yishengping.DoctorAndSignDTO> listdto;
	List<YishengPingInfo.Yishengping.UserJudgeListDTO> listping;
	/**
	 * Rating rows from the review response; type 0 rows fill list_pingjia and a type 3 row drives
	 * the minutes bar.
	 */
	List<YishengPingInfo.Yishengping.BaseJudgeDTO> listpingfen;
	List<YishengPingInfo.Yishengping.DoctorAndDprtDTO> listshanchang;
	YishengPingInfo.Yishengping yishengping;
	/**
	 * Scratch flag for xianshi's dedupe loop; true means the current review's judgeId is not yet
	 * in the distinct list.
	 */
	boolean same = true;
	String name;
	// 可看诊
	RelativeLayout kanzhen;
	TextView kanzhe, fenzhong;
	SeekBar bar5;
	ListView list_pingjia;
	// 异常
	private static final int EXCEPYION = 181;
	// 状态码
	static final int KAIFANG = 110;
	static final int GUANBI = 118;
	static final int ZHUCEOK = 111;
	static final int ZHUCEOKK = 112;
	static final int ZHUOKK = 113;
	private static final int ZHUCEOKN = 180;
	static final int ZHUCEO = 117;
	static final int ZHUCCEOK = 115;
	static final int CEOK = 333;
	// 标签
	FlowLayout mFlowLayout;
	// 粉丝数
	int fans;
	// 是否关注
	int isornot;
	PingfenAdapter pingfenAdapter;
	YipingAdapter adapter;
	// 擅长按钮数组
	ZuheView[] zuhes;
	List<Boolean> ischeck;
	// 请求返回结果
	String result;
	/**
	 * Raw tag-filtered response, written by jiazaibiaoqian's thread and parsed by the ZHUCEOKN
	 * case.
	 */
	String resultbiaoqian;
	/**
	 * Raw fan-count response, written and parsed within jiazaifans's thread.
	 */
	String fansResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yishengping);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		kanzhen = (RelativeLayout) findViewById(R.id.linear1);
		kanzhe = (TextView) findViewById(R.id.text_kanzhen);
		bar5 = (SeekBar) findViewById(R.id.RatingBar5);
		fenzhong = (TextView) findViewById(R.id.text_5);

		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);

		// Every later method reads doctor, so the "list" extra must hold a Doctorsinfo.DoctorInfo;
		// a missing extra leaves doctor null, and shanchang's first call on it throws.
		Intent intent = getIntent();
		doctor = (Doctorsinfo.DoctorInfo) intent.getSerializableExtra("list");

		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		// listener is a field initializer, so it already exists when it is wired here.
		scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		scrollview.setOnRefreshListener(listener);
		scrollView = scrollview.getRefreshableView();
		// Only pull-up is enabled, and the listener acts only in that mode, loading the next page.
		scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Starts the first full review load before listping, listView and the other views below
		// are set. Its result arrives through handler, which cannot run on the main thread until
		// onCreate returns, so those fields are ready by then.
		jiazai();

		flowLayout = (FlowLayout) findViewById(R.id.shanchang);
		mFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);

		listping = new ArrayList<YishengPingInfo.Yishengping.UserJudgeListDTO>();

		shanchang();

		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
				new BitmapCache());
		doctor_touxiang = (ImageView) findViewById(R.id.doctor_touxiang);
		if (doctor.getPicPhoto() != null) {
			// Uses the last path segment as the disk cache name, e.g. "img/doc/p1.jpg" gives
			// "p1.jpg".
			String[] paths = doctor.getPicPhoto().split("\\/");
			String filename = paths[paths.length - 1];
			if (SaveImage.fileIsExists(filename)) {
				bitmap = SaveImage.getDiskBitmap(filename);
				doctor_touxiang.setImageBitmap(bitmap);
			} else {
				// On a cache miss, hands the full URL and name to SaveImage.save and also fetches
				// the image through Volley, showing morentupian while it loads and on error.
				SaveImage.save(UrlCommon.BASEURL + doctor.getPicPhoto(), filename);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						doctor_touxiang, R.drawable.morentupian,
						R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL + doctor.getPicPhoto(),
						listener);
			}
		} else {
			doctor_touxiang.setImageResource(R.drawable.morentupian);
		}
		// The dialog stays up until over() reports that every pending loader has finished, or
		// until an EXCEPYION message arrives.
		selectDialog = new WaitingDialog(this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		// Stretches the dialog window to the full display width and height so it covers the whole
		// page.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes();
		p.height = d.getHeight();
		p.width = d.getWidth();
		selectDialog.getWindow().setAttributes(p);
		// Fan count and appointment availability load in the background before the static views
		// are filled; the follow check runs later from onResume.
		jiazaifans();
		yuyue();
		initTitle();
		initView();

		guanzhu = (ImageView) findViewById(R.id.ImageView01);
		guanzhu.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.yiping_listview);
		list_pingjia = (ListView) findViewById(R.id.list_pingjia);
	}

	// 粉丝
	protected void jiazaifans() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// A "200" code makes data a JSON object whose nfanNum becomes fans, which the
				// ZHUCEO case shows.
				nvps.add(new BasicNameValuePair("id", String.valueOf(doctor
						.getDoctorId())));
				try {
					fansResult = HttpRequest.httprequest(UrlCommon.FANS, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				// If the request threw, fansResult still holds its previous value. When that is null,
				// this parse fails and is only logged, so EXCEPYION is the only message sent.
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(fansResult);
					String code = jsonObject.getString("code");
					String data = jsonObject.getString("data");
					if (code.equals("200")) {
						JSONObject dataJson;
						dataJson = new JSONObject(data);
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
	 * Lets xianshi skip the "没有更多" toast for the first null review list, which comes from the
	 * initial load, and show it for later ones.
	 */
	boolean firstEmpty = true;

	/**
	 * Tag responses parse as YishengDoctor, whose data is a review list merged by xianshi; a null
	 * list counts as empty there.
	 */
	protected void jiexibiaoqian(String json) {
		YishengDoctor yishengDoctor = gson.fromJson(json, YishengDoctor.class);

		List<UserJudgeListDTO> listpingn = yishengDoctor.getData();
		xianshi(listpingn);
	}

	/**
	 * Fills the upper flowLayout with the doctor's own tags from the intent, those whose userId is
	 * 0; tags with another userId appear instead as review filters built in jiexi.
	 */
	private void shanchang() {
		if (doctor.getDoctorSign() != null) {
			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			layoutParams.topMargin = 5;
			layoutParams.bottomMargin = 5;
			List<Doctorsinfo.DoctorInfo.DoctorAndSignDTO> listsign = new ArrayList<Doctorsinfo.DoctorInfo.DoctorAndSignDTO>();
			for (int i = 0; i < doctor.getDoctorSign().size(); i++) {
				if (doctor.getDoctorSign().get(i).getUserId() == 0) {
					listsign.add(doctor.getDoctorSign().get(i));
				}
			}
			for (int i = 0; i < listsign.size(); i++) {
				ZuheView textView = new ZuheView(this);
				textView.setText(listsign.get(i).getSignName());
				textView.setGravity(Gravity.CENTER);
				flowLayout.addView(textView, layoutParams);
			}

		}
	}

	// 预约
	private void yuyue() {
		new Thread() {
			String result;

			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(doctor
						.getDoctorId())));
				try {
					result = HttpRequest.httprequest(UrlCommon.YUYUEKAIGUAN,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(result);
					// A data value of 0 means bookings are open and 1 means they are closed. Any
					// other value sends nothing and leaves kaifang as it was, false by default.
					int data = jsonObject.getInt("data");
					if (data == 0) {
						// 开放预约
						handler.sendEmptyMessage(KAIFANG);
					} else if (data == 1) {
						// 关闭预约
						handler.sendEmptyMessage(GUANBI);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 评价解析
	protected void jiexi(String result) {
		// Runs on the main thread for each ZHUCEOK. Reviews and likes are refreshed and the rating
		// rows rebuilt on every call, while the tag bar is built only on the first.
		YishengPingInfo yishengPingInfo = gson
				.fromJson(result, YishengPingInfo.class);
		yishengping = yishengPingInfo.getData();
		// 评价集合
		List<UserJudgeListDTO> listpingn = yishengping.getUserJudge();
		// 赞集合
		listzan = yishengping.getUsefulList();
		xianshi(listpingn);
		// 评分集合
		listpingfen = yishengping.getBaseList();
		if (listpingfen == null) {
			listpingfen = new ArrayList<YishengPingInfo.Yishengping.BaseJudgeDTO>();
		}
		List<BaseJudgeDTO> ratings = new ArrayList<YishengPingInfo.Yishengping.BaseJudgeDTO>();
		// Type 0 rows are listed as ratings, a type 3 row is shown as a read-only minutes bar, and
		// other types are ignored.
		for (int i = 0; i < listpingfen.size(); i++) {
			if (listpingfen.get(i).getType() == 0) {
				ratings.add(listpingfen.get(i));
			} else if (listpingfen.get(i).getType() == 3) {
				kanzhen.setVisibility(View.VISIBLE);
				BaseJudgeDTO baseJudgeDTO = listpingfen.get(i);
				kanzhe.setText(baseJudgeDTO.getJudgeName());
				// The value is rounded to a whole number, e.g. 12.5 becomes 13 and 12.4 becomes
				// 12, and that number is used for both the bar progress and the minutes label.
				BigDecimal bigDecimal = new BigDecimal(
						baseJudgeDTO.getJudgeValue());
				// 四舍五入
				float pro = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP)
						.floatValue();
				bar5.setProgress((int) pro);
				bar5.setEnabled(false);
				fenzhong.setText(((int) pro) + "分钟");
			}
		}
		pingfenAdapter = new PingfenAdapter(this, ratings);
		list_pingjia.setAdapter(pingfenAdapter);
		ResolveConflict.setListViewHeightBasedOnChildren(list_pingjia);
		// isFirstzhan stops later pages and refreshes from adding a second set of tag views.
		if (isFirstzhan) {
			isFirstzhan = false;
			listdto = yishengping.getDoctorSign();
			if (listdto == null) {
				listdto = new ArrayList<YishengPingInfo.Yishengping.DoctorAndSignDTO>();
			}
			// Review tags are the entries with a nonzero userId, the complement of shanchang's
			// filter.
			List<DoctorAndSignDTO> commentTags = new ArrayList<YishengPingInfo.Yishengping.DoctorAndSignDTO>();
			for (int i = 0; i < listdto.size(); i++) {
				if (listdto.get(i).getUserId() != 0) {
					commentTags.add(listdto.get(i));
				}
			}
			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 20;
			layoutParams.rightMargin = 1;
			layoutParams.topMargin = 5;
			layoutParams.bottomMargin = 5;
			ischeck = new ArrayList<Boolean>();
			// A synthetic "全部" tag with signId 0 always goes first, so index 0 means all reviews
			// and matches the default sign of 0.
			YishengPingInfo outerInfo = new YishengPingInfo();
			YishengPingInfo.Yishengping outerPing = outerInfo.new Yishengping();
			DoctorAndSignDTO dto = outerPing.new DoctorAndSignDTO();
			dto.setSignId(0);
			dto.setSignName("全部");
			commentTags.add(0, dto);
			zuhes = new ZuheView[commentTags.size()];
			for (int i = 0; i < commentTags.size(); i++) {
				ischeck.add(false);
				ZuheView textView = new ZuheView(this);
				zuhes[i] = textView;
				textView.setText(commentTags.get(i).getSignName());
				// The tag holds signId and index, e.g. "7-2" for signId 7 at position 2; the click
				// handler splits it to pick the sign and the view to highlight.
				textView.setTag(commentTags.get(i).getSignId() + "-" + i);
				textView.setGravity(Gravity.CENTER);
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView tView = (TextView) v.findViewById(R.id.name);
						String tag = (String) v.getTag();
						String[] tags = tag.split("-");
						tView.setTextColor(Color.parseColor("#ff6500"));
						// Colours the chosen tag #ff6500 and every other tag #D18941.
						for (int i = 0; i < zuhes.length; i++) {
							if (i == Integer.valueOf(tags[1])) {
								zuhes[i].setTextColor(Color
										.parseColor("#ff6500"));
							} else {
								zuhes[i].setTextColor(Color
										.parseColor("#D18941"));
							}
						}
						// Restarts paging for the new tag: page 1, an emptied listping, and
						// isOver[1] false so that the dialog waits for ZHUCEOKN.
						page = 1;
						sign = Integer.valueOf(tags[0]);
						listping.clear();
						isOver[1] = false;
						selectDialog.show();
						jiazaibiaoqian();
					}
				});
				mFlowLayout.addView(textView, layoutParams);
			}
		}
	}

	// 点赞
	@Override
	public void callback(int judgeId, int number, int position) {
		YishengPingInfo outerInfo = new YishengPingInfo();
		YishengPingInfo.Yishengping outerPing = outerInfo.new Yishengping();
		YishengPingInfo.Yishengping.Dianzan dianzan = outerPing.new Dianzan();
		dianzan.setJudgeId(judgeId);
		// userId must parse as an integer, or Integer.valueOf throws NumberFormatException. The
		// like is added to listzan, which each new YipingAdapter receives, and usefulCount rises
		// on every listping review with this judgeId.
		dianzan.setUserId(Integer.valueOf(userId));
		listzan.add(dianzan);
		for (int i = 0; i < listping.size(); i++) {
			if (listping.get(i).getJudgeId() == judgeId) {
				int count = listping.get(i).getUsefulCount();
				listping.get(i).setUsefulCount(count + 1);
			}
		}
	}

	/**
	 * Size of the deduplicated list after the previous xianshi call, used to scroll to the first
	 * newly added row.
	 */
	int num;

	/**
	 * Appends a page to listping, then rebuilds the adapter over a copy without duplicate
	 * judgeIds, keeping the first occurrence of each id.
	 */
	private void xianshi(List<UserJudgeListDTO> listpingn) {
		if (listpingn == null) {
			if (firstEmpty) {
				firstEmpty = false;
			} else {
				Toast.makeText(this, "没有更多", Toast.LENGTH_SHORT).show();
			}
			listpingn = new ArrayList<YishengPingInfo.Yishengping.UserJudgeListDTO>();
		}
		for (int i = 0; i < listpingn.size(); i++) {
			listping.add(listpingn.get(i));
		}
		List<UserJudgeListDTO> distinct = new ArrayList<YishengPingInfo.Yishengping.UserJudgeListDTO>();
		if (listping.size() != 0) {
			distinct.add(listping.get(0));
		}
		// Each entry is checked against every kept entry, e.g. judgeIds 5,7,5,9 yield 5,7,9.
		for (int i = 1; i < listping.size(); i++) {
			same = true;
			for (int j = 0; j < distinct.size(); j++) {
				if (listping.get(i).getJudgeId() == distinct.get(j)
						.getJudgeId()) {
					same = false;
					break;
				}
			}
			if (same) {
				distinct.add(listping.get(i));
			}
		}
		// A new adapter is built on each call, so the like callback is registered again on it.
		YipingAdapter adapter = new YipingAdapter(this, distinct, userId, listzan);
		listView.setAdapter(adapter);
		adapter.onhuidiao(this);
		ResolveConflict.setListViewHeightBasedOnChildren(listView);
		// Scrolls so the first new row sits 40 px from the top, e.g. num 10 and 20 distinct rows
		// give position 10.
		listView.setSelectionFromTop(distinct.size() - num, 40);
		num = distinct.size();
	}

	// 加载全部评论列表
	private void jiazai() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", String.valueOf(doctor
						.getDoctorId())));
				// Sends the current page, which pull-ups may have raised, so a retry asks for that
				// page.
				nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
				try {
					// The body goes into the result field, and handler parses it on the main
					// thread after ZHUCEOK.
					result = HttpRequest.httprequest(UrlCommon.PINGJIALIEBIAO,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					// Returning here keeps a failed request from also reaching the parse below and
					// sending a second EXCEPYION.
					return;
				}
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(result);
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

	// 加载标签评论列表
	private void jiazaibiaoqian() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(doctor
						.getDoctorId())));
				nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
				// sign is the selected tag's signId; it is 0, the "全部" tag, until a tag is
				// clicked.
				nvps.add(new BasicNameValuePair("sign", String.valueOf(sign)));
				try {
					resultbiaoqian = HttpRequest.httprequest(
							UrlCommon.YONGHUPINGJIALIEBIAO, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(resultbiaoqian);
					String code = jsonObject.getString("code");
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCEOKN);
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
	 * Created on the main thread, so every case here runs there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				scrollview.onRefreshComplete();
				jiexi(result);
				// Marks the full list as done; the dialog closes only once the tag load has also
				// finished, if one is pending.
				isOver[0] = true;
				if (over()) {
					selectDialog.dismiss();
				}
				break;
			case ZHUCEOKN:
				wifi.setVisibility(View.GONE);
				scrollview.onRefreshComplete();
				jiexibiaoqian(resultbiaoqian);
				isOver[1] = true;
				if (over()) {
					selectDialog.dismiss();
				}
				break;
			// Unfollow succeeded, so the fan count reloads and the unfollowed icon shows; quxiao's
			// thread has already set isornot to 0.
			case ZHUOKK:
				wifi.setVisibility(View.GONE);
				jiazaifans();
				guanzhu.setImageResource(R.drawable.guanzhu);
				break;
			// Follow succeeded; setting isFirst true makes the next positive follow check cancel
			// the follow.
			case ZHUCEOKK:
				wifi.setVisibility(View.GONE);
				isornot = 1;
				isFirst = true;
				jiazaifans();
				guanzhu.setImageResource(R.drawable.yiguanzhu);
				break;
			// Any failed call lands here, ending the dialog and the pull indicator and showing the
			// network panel.
			case EXCEPYION:
				selectDialog.dismiss();
				scrollview.onRefreshComplete();
				wifi.setVisibility(View.VISIBLE);
				break;
			case ZHUCEO:
				fensi.setText(fans + "");
				break;
			// isFirst is false after each onResume or retry, so the first follow check after it only
			// shows the followed icon. A later positive check, as from tapping the icon while
			// following, cancels the follow through quxiao.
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
			// kaifang gates the appointment button in onClick.
			case KAIFANG:
				wifi.setVisibility(View.GONE);
				kaifang = true;
				break;
			case GUANBI:
				wifi.setVisibility(View.GONE);
				kaifang = false;
				break;
			// Code 300 from the follow call: the followed icon and a toast show, and no request is
			// made.
			case CEOK:
				guanzhu.setImageResource(R.drawable.yiguanzhu);
				Toast.makeText(YishengpingActivity.this, "您已关注过该大师，无需再次关注",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set to false by each onResume or retry until a positive follow check arrives; it decides
	 * whether ZHUCCEOK only shows the follow or cancels it.
	 */
	boolean isFirst;
	boolean isFirstzhan = true;

	private void initView() {
		doctorNameText = (TextView) findViewById(R.id.text_linchuang);
		doctorNameText.setText(doctor.getDoctorName());
		addressText = (TextView) findViewById(R.id.text_suozai);
		if (doctor.getAddress() != null) {
			// Address entries are separated by "#", and each keeps only the part before its first
			// "-", one per line, e.g. "A-1#B-2" shows "A" and "B" on two lines.
			String address = doctor.getAddress().toString();
			if (address.contains("#")) {
				String[] adds = address.split("#");
				String add = "";
				for (int i = 0; i < adds.length; i++) {
					String[] ads = adds[i].split("-");
					add += ads[0] + "\n";
				}
				// Drops the trailing newline left by the loop.
				addressText.setText(add.substring(0, add.length() - 1));
			} else {
				String[] adds = address.split("-");
				addressText.setText(adds[0]);
			}
		}
		scoreText = (TextView) findViewById(R.id.text_xingji);
		// At most one decimal is shown, e.g. 4.0 shows "(4分)" and 4.36 shows "(4.4分)".
		DecimalFormat df = new DecimalFormat("#.#");
		scoreText.setText("(" + df.format(doctor.getAvgValue()) + "分)");
		ratingBar = (RatingBar) findViewById(R.id.ratingBar2);
		ratingBar.setRating(doctor.getAvgValue());
		fensi = (TextView) findViewById(R.id.fensi);
		renshu = (TextView) findViewById(R.id.renshu);

		shijian = (TextView) findViewById(R.id.shijian);
		// Starts with the fan count from the intent; jiazaifans replaces it once ZHUCEO arrives.
		fensi.setText(doctor.getFansCount() + "");
		shijian.setText(doctor.getWorkTimes() + "");
		renshu.setText(doctor.getPeopleCount() + "");
		askLayout = (LinearLayout) findViewById(R.id.lll1);
		phoneLayout = (LinearLayout) findViewById(R.id.lll2);
		appointmentLayout = (LinearLayout) findViewById(R.id.lll3);
		askLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		appointmentLayout.setOnClickListener(this);
	}

	// 标题
	private void initTitle() {
		iv_back = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tx_center = (TextView) findViewById(R.id.title_text);
		iv_back.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tx_center.setText("大师评价");
		iv_back.setOnClickListener(this);
	}

	boolean kaifang;
	Bitmap bitmap;
	// 下拉刷新
	PullToRefreshScrollView scrollview;
	ScrollView scrollView;
	/**
	 * Follow record id set by a positive panduan result and sent by quxiao to cancel the follow.
	 */
	int guanzhuid;
	// 点赞集合
	List<YishengPingInfo.Yishengping.Dianzan> listzan;
	/**
	 * Page of the current review stream, starting at 1; pull-ups raise it and a tag click resets
	 * it to 1.
	 */
	int page = 1;
	/**
	 * signId of the selected tag, sent by jiazaibiaoqian.
	 */
	int sign;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		// Retry: isOver[1] is preset to true so only the full list gates the dialog, and the tag
		// list is not reloaded.
		case R.id.jiazai:// 加载
			isOver[0] = false;
			isOver[1] = true;
			selectDialog.show();
			jiazai();
			yuyue();
			// As after a resume, this follow check only shows the follow; it cancels none.
			isFirst = false;
			panduan();
			break;
		case R.id.ImageView01:
			// Each action first needs a network, then a login; a null or empty name sends the user
			// to LoginActivity.
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
			} else {
				if (name == null || name.equals("")) {
					Intent intent = new Intent(YishengpingActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					// If isornot is 0, the doctor is followed directly. If it is 1, panduan runs,
					// and its positive answer with isFirst true calls quxiao to unfollow.
					if (isornot == 0) {
						guanzhu();
					} else if (isornot == 1) {
						panduan();
					}
				}
			}
			break;
		case R.id.lll1:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
			} else {
				if (name == null || name.equals("")) {
					Intent loginIntent = new Intent(YishengpingActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				} else {
					Intent intent = new Intent(this, AskDoctorActivity.class);
					intent.putExtra("list", doctor);
					startActivity(intent);
				}
			}
			break;
		case R.id.lll2:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
			} else {
				if (name == null || name.equals("")) {
					Intent loginIntent = new Intent(YishengpingActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				} else {
					// Records a phone consultation on the server in the background, then opens the
					// dialer with the number filled in, without waiting for that request.
					shengcheng();
					// 打开拨号界面
					Uri uri = Uri.parse("tel:" + doctor.getPhoneNumber());
					Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(dialIntent);
				}
			}
			break;
		case R.id.lll3:
			if (!HttpRequest.isNetworkAvailable(this)) {
				wifi.setVisibility(View.VISIBLE);
			} else {
				if (name == null || name.equals("")) {
					Intent loginIntent = new Intent(YishengpingActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				} else {
					// kaifang comes from yuyue and stays false until a KAIFANG message arrives.
					if (kaifang == false) {
						Toast.makeText(YishengpingActivity.this, "此大师没有开放预约",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent bookIntent = new Intent(YishengpingActivity.this,
								MyyuyueActivity.class);
						bookIntent.putExtra("doctor", doctor);
						startActivity(bookIntent);
					}
				}
			}
			break;
		default:
			break;
		}

	}

	private void quxiao() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				String result = null;
				// guanzhuid must already be set by a positive panduan result.
				nvps.add(new BasicNameValuePair("id", String.valueOf(guanzhuid)));
				try {
					result = HttpRequest.httprequest(UrlCommon.QUXIAOGUANZHU,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					if (code.equals("200")) {
						// isornot is reset here on the worker thread, before ZHUOKK updates the
						// icon.
						isornot = 0;
						handler.sendEmptyMessage(ZHUOKK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 关注大师
	private void guanzhu() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = null;
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userid", userId));
				// Sends a fixed state of 1 and an empty memo. Code 200 means followed (ZHUCEOKK),
				// 300 means already followed (CEOK), and other codes send nothing.
				nvps.add(new BasicNameValuePair("state", String.valueOf(1)));
				nvps.add(new BasicNameValuePair("memo", ""));
				nvps.add(new BasicNameValuePair("doctorid", String
						.valueOf(doctor.getDoctorId())));
				try {
					result = HttpRequest.httprequest(
							UrlCommon.GUANZHUYISHENG, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					if (code.equals("200")) {
						isornot = 1;
						handler.sendEmptyMessage(ZHUCEOKK);
					} else if (code.equals("300")) {
						handler.sendEmptyMessage(CEOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 生成问题
	private void shengcheng() {
		new Thread() {
			String result;

			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				// typeId 2 with contents "电话咨询" records a phone consultation; the reply code is
				// read, but no branch acts on it.
				nvps.add(new BasicNameValuePair("typeId", String.valueOf(2)));
				nvps.add(new BasicNameValuePair("contents", "电话咨询"));
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(doctor
						.getDoctorId())));
				try {
					result = HttpRequest
							.httprequest(UrlCommon.WENXIAYIBU, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					if (code.equals("200")) {

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login state is reread on every resume, so returning from LoginActivity picks up the new
		// id and name.
		SharedPreferences sp = getSharedPreferences("test", Activity.MODE_PRIVATE);
		// Reset before panduan so that its positive answer only shows the followed icon and does
		// not unfollow.
		isFirst = false;
		userId = sp.getString("id", "");
		name = sp.getString("name", "");
		// Makes the list non-focusable and scrolls the page back to the top.
		listView.setFocusable(false);
		scrollView.smoothScrollTo(0, 0);
		// 判断是否能点击关注
		panduan();
	}

	// 是够关注过医生
	private void panduan() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userid", userId));
				nvps.add(new BasicNameValuePair("doctorid", String.valueOf(doctor
						.getDoctorId())));
				String result = null;
				try {
					result = HttpRequest.httprequest(UrlCommon.SHIFOUGUANZHU,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(result);
					// A data value that parses as an object gives guanzhuid and sends ZHUCCEOK;
					// one that does not throws into the catch, so no message is sent and isornot
					// keeps its value.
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
			}
		}.start();
	}

	/**
	 * Shows the same network panel that EXCEPYION reveals.
	 */
	public void callback() {
		wifi.setVisibility(View.VISIBLE);
	}

	/**
	 * A pull-up loads the next page of the tag stream with the current sign, e.g. page 1 becomes
	 * 2; this listener never pages the full list.
	 */
	private PullToRefreshBase.OnRefreshListener<ScrollView> listener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			if (!(scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
					&& (scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)) {
				page++;
				jiazaibiaoqian();
			}
		}
	};
	// 加载完成标记
	boolean isOver[] = { false, true };

	/**
	 * True only when every flag is set, returning false at the first unset one; with the initial
	 * {false, true}, it waits only for the full list.
	 */
	public boolean over() {
		boolean over = true;
		for (int i = 0; i < isOver.length; i++) {
			if (isOver[i] == false) {
				over = false;
				return over;
			}
		}
		return over;

	}

}
