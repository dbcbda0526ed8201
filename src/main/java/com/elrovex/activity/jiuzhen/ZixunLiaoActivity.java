/*
 * Shows one chat with a doctor and keeps it current. onCreate builds the views, gets the chat ids
 * and the adapter from the chat() and newAdapter() hooks, shows a full-screen waiting dialog and
 * asks for history page 1. Each request runs on its own thread through qingqiu, which hands the
 * raw answer to handler by message code. The handler puts older pages above and newer messages
 * below what is shown, dropping any message whose id is already covered by the first or last row.
 * Once page 1 has arrived, a SHUAXIN poll repeats every JIANGE ms while shown() is true; onPause
 * stops it and onResume restarts it.
 */
package com.elrovex.activity.jiuzhen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrovex.adapter.LiaoTianAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.LiaotianInfo;
import com.elrovex.info.ZixunjiluInfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 咨询: the chat of one consultation ("zixuntiao" extra, a Zixuntiao as JSON) with its doctor. Pulling
 * down loads older messages; while the screen is shown new ones are fetched every few seconds.
 * FankuiliaoActivity is the same chat about a visit, on its own endpoints and adapter.
 */
public class ZixunLiaoActivity extends Activity implements View.OnClickListener {
	/**
	 * True while the chat is shown; MyReceiver then raises no notification for its pushes.
	 */
	public static boolean isForeground = false;

	TextView tv_center, fasong, shezhi, rjia;
	ImageView iv_left, iv_right;
	RelativeLayout wifi;
	EditText neirong;
	PullToRefreshListView pullListView;
	ListView listView;
	LiaoTianAdapter adapter;
	/**
	 * Handed to the adapter in newAdapter; the handler reads its first and last ids to decide
	 * which incoming messages are new.
	 */
	List<LiaotianInfo.Liaotian> list;
	/** The chat: its id under the parameter idName, its doctor, and its history, new-messages and send endpoints. */
	String idName = "creditId";
	/**
	 * Order matters: jiazai reads index 0, shuaxin index 1 and fasong index 2. A subclass swaps
	 * idName and urls in an instance initializer, which runs before onCreate.
	 */
	String[] urls = { UrlCommon.PATIENT_DIALOG_LISTREPLY, UrlCommon.PATIENT_DIALOG_LISTREPLYNew,
			UrlCommon.PATIENT_DIALOG_LISTIREPLY };
	/**
	 * Set by chat() inside onCreate, before the first request. Every request sends both values.
	 */
	int chatId, doctorId;
	/**
	 * userId is read from the "test" preferences and is "" when no id is stored. contents is
	 * trimmed on the UI thread before fasong's worker thread reads it.
	 */
	String userId, contents;
	/** History pages loaded so far; page 1 holds the newest messages. */
	int page = 0;
	/**
	 * Becomes true once page 1 has arrived. It then makes the retry button and onResume fetch new
	 * messages instead of reloading history.
	 */
	boolean loaded = false;
	Gson gson;
	WaitingDialog selectDialog;
	private static final int EXCEPYION = 181;
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
	static final int SHUAXIN = 113;
	static final int XINOK = 114;
	static final int FASONGOK = 115;
	static final int FASONGNOTOK = 116;
	static final int XINNOTOK = 117;
	/**
	 * The gap between polls, in milliseconds (5 s).
	 */
	static final int JIANGE = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liaotian);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		SharedPreferences sh = getSharedPreferences("test", Activity.MODE_PRIVATE);
		userId = sh.getString("id", "");

		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		// Must run before jiazai below, because it fills chatId and doctorId, which every request
		// sends.
		tv_center.setText(chat());
		iv_left.setOnClickListener(this);

		neirong = (EditText) findViewById(R.id.neirong);
		fasong = (TextView) findViewById(R.id.fasong);
		fasong.setOnClickListener(this);
		pullListView = (PullToRefreshListView) findViewById(R.id.liao_listview);
		// Only a pull at the top triggers a load, and that load fetches the next older page.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				jiazai();
			}
		});
		listView = pullListView.getRefreshableView();
		list = new ArrayList<LiaotianInfo.Liaotian>();
		// The adapter is built only after list exists, so the adapter and the handler work on the
		// same list object.
		listView.setAdapter(newAdapter());

		selectDialog = new WaitingDialog(this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		// The dialog is sized to the whole display, so it covers the screen until page 1 arrives
		// or fails.
		selectDialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes();
		p.height = d.getHeight();
		p.width = d.getWidth();
		selectDialog.getWindow().setAttributes(p);
		jiazai();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:// 历史消息
				wifi.setVisibility(View.GONE);
				pullListView.onRefreshComplete();
				selectDialog.dismiss();
				List<LiaotianInfo.Liaotian> older = new ArrayList<LiaotianInfo.Liaotian>();
				// Example: with ids 21 to 40 shown, a reply holding 11 to 22 adds only 11 to 20.
				for (LiaotianInfo.Liaotian liaotian : jiexi((String) msg.obj)) {
					// Messages that came in since page 1 shift the pages; those already shown stay once.
					if (list.size() == 0 || liaotian.getId() < list.get(0).getId()) {
						older.add(liaotian);
					}
				}
				// Counts every successful reply, including one that added nothing. A failed reply
				// leaves page as it was, so the next pull asks for the same page again.
				page++;
				add(older, 1);
				// Only page 1 scrolls to the newest message and starts the poll chain. Each later
				// link of the chain is scheduled in the XINOK/XINNOTOK case.
				if (page == 1) {
					listView.setSelection(list.size() - 1);
					loaded = true;
					handler.sendEmptyMessageDelayed(SHUAXIN, JIANGE);
				} else {
					// The older rows now sit above the message that used to be first. Selecting
					// older.size() keeps that message at the top, so the view does not jump.
					listView.setSelection(older.size());
				}
				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				pullListView.onRefreshComplete();
				selectDialog.dismiss();
				Toast.makeText(ZixunLiaoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			case SHUAXIN:
				// When the screen is hidden the chain simply ends here, and onResume starts it
				// again.
				if (shown()) {
					shuaxin();
				}
				break;
			case XINOK:// 新消息
				wifi.setVisibility(View.GONE);
				List<LiaotianInfo.Liaotian> newer = new ArrayList<LiaotianInfo.Liaotian>();
				for (LiaotianInfo.Liaotian liaotian : jiexi((String) msg.obj)) {
					// Example: if the last shown id is 40 and the reply holds 38 to 42, only 41
					// and 42 are added.
					if (list.size() == 0 || liaotian.getId() > list.get(list.size() - 1).getId()) {
						newer.add(liaotian);
					}
				}
				if (newer.size() > 0) {
					add(newer, 2);
					listView.setSelection(list.size() - 1);
				}
				// falls through: the next poll is scheduled either way
			case XINNOTOK:
				// One poll stays pending, however many refreshes ran.
				handler.removeMessages(SHUAXIN);
				handler.sendEmptyMessageDelayed(SHUAXIN, JIANGE);
				break;
			// The sent text is not added locally. It appears once the immediate shuaxin fetch
			// brings it back, and that fetch also reschedules the poll.
			case FASONGOK:
				wifi.setVisibility(View.GONE);
				neirong.setText("");
				shuaxin();
				break;
			case FASONGNOTOK:
				Toast.makeText(ZixunLiaoActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				break;
			// A transport failure, rather than a bad code, shows the network panel. Its 加载 button
			// retries through onClick.
			case EXCEPYION:
				pullListView.onRefreshComplete();
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * A reply without data gives an empty list, so the loops in handler run over nothing.
	 */
	protected List<LiaotianInfo.Liaotian> jiexi(String result) {
		LiaotianInfo info = gson.fromJson(result, LiaotianInfo.class);
		List<LiaotianInfo.Liaotian> data = info.getData();
		if (data == null) {
			data = new ArrayList<LiaotianInfo.Liaotian>();
		}
		return data;
	}

	/**
	 * Loads the next page of older messages (page 1 first), oldest first within the page.
	 */
	private void jiazai() {
		// Asks for page + 1; page itself moves on only when the handler gets a successful reply.
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair(idName, String.valueOf(chatId)));
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(doctorId)));
				nvps.add(new BasicNameValuePair("page", String.valueOf(page + 1)));
				qingqiu(urls[0], nvps, ZHUCEOK, ZHUCENOTOK);
			}
		}.start();
	}

	/**
	 * Fetches the messages after the last one shown.
	 */
	private void shuaxin() {
		// Read on the calling thread, so the worker thread never touches list. It is 0 when
		// nothing is shown yet.
		final int lastId = list.size() == 0 ? 0 : list.get(list.size() - 1).getId();
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair(idName, String.valueOf(chatId)));
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(doctorId)));
				nvps.add(new BasicNameValuePair("id", String.valueOf(lastId)));
				qingqiu(urls[1], nvps, XINOK, XINNOTOK);
			}
		}.start();
	}

	/**
	 * Sends the text as the user's message in this chat.
	 */
	private void fasong() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair(idName, String.valueOf(chatId)));
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(doctorId)));
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("typeId", String.valueOf(0)));
				nvps.add(new BasicNameValuePair("contents", contents));
				qingqiu(urls[2], nvps, FASONGOK, FASONGNOTOK);
			}
		}.start();
	}

	/**
	 * Runs on a worker thread: posts, then hands the answer to the handler as ok (code "200") or
	 * notOk; a failed request shows the network panel.
	 */
	private void qingqiu(String url, List<NameValuePair> nvps, int ok, int notOk) {
		String result = null;
		try {
			result = HttpRequest.httprequest(url, nvps);
		} catch (Exception e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(EXCEPYION);
			return;
		}
		try {
			JSONObject jo = new JSONObject(result);
			// Only the string code "200" counts as success. The unparsed result goes along as
			// msg.obj, and handler parses it on the main thread.
			if (jo.getString("code").equals("200")) {
				handler.sendMessage(handler.obtainMessage(ok, result));
			} else {
				handler.sendEmptyMessage(notOk);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		// After page 1 has loaded, a failure came from a poll or a send, so a new-message fetch is
		// the retry. Before that, page 1 is requested again behind the dialog.
		case R.id.jiazai:
			if (loaded) {
				shuaxin();
			} else {
				selectDialog.show();
				jiazai();
			}
			break;
		case R.id.fasong:
			contents = neirong.getText().toString().trim();
			// Text that is empty or only whitespace is never sent.
			if (!contents.equals("")) {
				fasong();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// shown(true) must come before SHUAXIN is posted, because the handler checks shown()
		// before polling. On the first resume loaded is still false, so no poll starts there.
		shown(true);
		if (loaded) {
			handler.sendEmptyMessage(SHUAXIN);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		shown(false);
		// Cancels the pending poll. A request already in flight still posts XINOK, but the SHUAXIN
		// it schedules stops at the shown() check.
		handler.removeMessages(SHUAXIN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's media player when the screen ends.
		player().release();
	}

	/** Reads the chat from the intent; gives the doctor's name. */
	String chat() {
		ZixunjiluInfo.Zixuntiao zixuntiao = gson.fromJson(getIntent().getStringExtra("zixuntiao"), ZixunjiluInfo.Zixuntiao.class);
		chatId = zixuntiao.getId();
		doctorId = zixuntiao.getDoctorId();
		return zixuntiao.getDoctorName();
	}

	BaseAdapter newAdapter() {
		return adapter = new LiaoTianAdapter(this, list);
	}

	/** Shows older (n 1) or newer (n 2) messages. */
	void add(List<LiaotianInfo.Liaotian> part, int n) {
		adapter.setList(part, n);
	}

	MediaPlayer player() {
		return adapter.getPlayer();
	}

	/**
	 * Each subclass overrides this pair with its own static flag, so the two chats never share one
	 * foreground state.
	 */
	void shown(boolean on) {
		isForeground = on;
	}

	boolean shown() {
		return isForeground;
	}
}
