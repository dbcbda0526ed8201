/*
 * Lets the user pick a keyword from typed text, a saved history of up to ten terms, or hot
 * keywords fetched from UrlCommon.RESOU, and passes it on according to the "which" extra. With "1"
 * it starts FinddoctorActivity with address + "-" + keyword and finishes. With "2" it returns the
 * keyword as result code 2. onCreate loads the history, shows a full-screen waiting dialog and
 * starts jiazai. The worker thread stores the reply in result and signals handler, which either
 * parses it through jiexi into init to build tag buttons, or shows the wifi panel with settings
 * and retry buttons.
 */
package com.example.searchactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.zhaoyisheng.FinddoctorActivity;
import com.elrovex.adapter.LishiAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.ResouInfo;
import com.elrovex.view.FlowLayout;
import com.elrovex.view.WaitingDialog;

import java.util.List;

import org.json.JSONObject;

public class SousuoActivity extends Activity implements View.OnClickListener {

	LinearLayout kaishisou;
	EditText sousuo;
	WaitingDialog selectDialog;
	private FlowLayout mFlowLayout;
	ListView listView;
	/**
	 * Search history, newest first, in ten slots where "" marks an empty one; it is stored in
	 * SharedPreferences "count" under "lishijilu" as the slots joined with "-".
	 */
	String[] lishi = { "", "", "", "", "", "", "", "", "", "" };
	ImageView iv_left, iv_right;
	TextView tv_center;
	List<ResouInfo.Resou> list;
	 /**
	  * address is the "what" extra and is prefixed to the keyword for FinddoctorActivity; which
	  * selects the hand-off, and a value other than "1" or "2" makes a pick do nothing.
	  */
	 String address, which;
	 Gson gson;
	 /**
	  * Written by the worker thread in jiazai and read on the main thread by handler once
	  * ZHUCENOTOK arrives.
	  */
	 String result;
	private static final int EXCEPYION = 181;
	RelativeLayout wifi;
	TextView shezhi;
	TextView rjia;
	/**
	 * Runs on the main thread, so the dialog, the wifi panel and the flow layout are changed here,
	 * while the worker thread only posts message codes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success means the reply in result had code "200", so it is parsed and its hot
			// keywords are laid out.
			case ZHUCENOTOK:
				selectDialog.dismiss();
				wifi.setVisibility(View.GONE);
				jiexi(result);
				break;
			// Failure covers a request exception, a non-200 code or bad JSON; the wifi panel then
			// offers settings (shezhi) or a retry (jiazai).
			case EXCEPYION:
				selectDialog.dismiss();
				wifi.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	final static int ZHUCENOTOK = 112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sousuolayout);
		Intent intent = getIntent();
		address = intent.getStringExtra("what");
		which = intent.getStringExtra("which");
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lishi_listview);
		mFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);
		SharedPreferences sharedPreferences = getSharedPreferences("count", MODE_PRIVATE);
		String saved = sharedPreferences.getString("lishijilu", "");
		// split drops trailing empty strings, so a stored "a---------" yields just ["a"] and the
		// other slots stay ""; the loop bound caps extra pieces, for example from a keyword
		// containing "-", at ten.
		if (!saved.equals("")) {
			String[] savedLishi = saved.split("-");
			for (int i = 0; i < savedLishi.length && i < lishi.length; i++) {
				lishi[i] = savedLishi[i];
			}
		}
		LishiAdapter adapter = new LishiAdapter(this, lishi);
		listView.setAdapter(adapter);
		ResolveConflict.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView textView = (TextView) view.findViewById(R.id.souli);
				String keyword = textView.getText().toString();
				// Same dispatch as the search button and the hot-keyword tags: "1" opens the
				// doctor search with address + "-" + keyword, and "2" returns the keyword as
				// result code 2.
				if (which.equals("1")) {
					Intent intent = new Intent(SousuoActivity.this,
							FinddoctorActivity.class);
					intent.putExtra("what", address + "-" + keyword);
					startActivity(intent);
					finish();
				} else if (which.equals("2")) {
					Intent intent = new Intent();
					intent.putExtra("what", keyword);
					SousuoActivity.this.setResult(2, intent);
					SousuoActivity.this.finish();
				}

			}
		});

		// Shown before jiazai so the screen stays covered until handler dismisses it on either
		// outcome; its window is then sized to the full display width and height.
		selectDialog = new WaitingDialog(this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = selectDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.height = d.getHeight(); // 高度设置为屏幕高度
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		selectDialog.getWindow().setAttributes(p);
		jiazai();
		initView();
	}

	/**
	 * Turns the JSON reply into the hot-keyword list and builds its tags; called on the main
	 * thread from handler.
	 */
	protected void jiexi(String result) {
		ResouInfo resouInfo = gson.fromJson(result, ResouInfo.class);
		list = resouInfo.getData();
		init();
	}

	/**
	 * Fetches hot keywords on a worker thread into the shared result field. Only a reply whose
	 * "code" is "200" posts ZHUCENOTOK; another code or a JSON error posts EXCEPYION.
	 */
	private void jiazai() {
		new Thread() {
			public void run() {
				super.run();
				try {
					result = HttpRequest.httprequest(UrlCommon.RESOU, null);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				// 如果result不为空则将数据传递给主线程
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getString("code").equals("200")) {
							handler.sendEmptyMessage(SousuoActivity.ZHUCENOTOK);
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

	private void initView() {
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_center.setText("搜大师");
		iv_left.setOnClickListener(this);
		sousuo = (EditText) findViewById(R.id.sousuo);
		kaishisou = (LinearLayout) findViewById(R.id.kaishisou);
		kaishisou.setOnClickListener(this);
		// Touching the field hides the soft keyboard, and returning false lets the EditText still
		// handle the touch itself.
		sousuo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(sousuo.getWindowToken(), 0); // 强制隐藏键盘
				return false;
			}
		});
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
		// Retry from the wifi panel: the waiting dialog is shown again and a new fetch is started.
		case R.id.jiazai:
			selectDialog.show();
			jiazai();
			break;
		case R.id.kaishisou:
			if (sousuo.getText() == null) {
				sousuo.setText("");
			}
			String keyword = sousuo.getText().toString();
			// Only non-blank text is recorded in the history; whitespace-only input is still
			// passed on, unrecorded.
			if (keyword != null && !keyword.trim().equals("")) {
				shengcheng(keyword);
			}

			// An empty query is sent as "0" rather than "", so an address "x" gives "x-0" for
			// FinddoctorActivity.
			if (keyword.equals("")) {
				keyword = "0";
			}
			if (which.equals("1")) {
				Intent intent = new Intent(SousuoActivity.this,
						FinddoctorActivity.class);
				intent.putExtra("what", address + "-" + keyword);
				startActivity(intent);
				finish();
			} else if (which.equals("2")) {
				Intent intent = new Intent();
				intent.putExtra("what", keyword);
				SousuoActivity.this.setResult(2, intent);
				SousuoActivity.this.finish();
			}
			break;
		}
	}

	/**
	 * Moves the term to the front of the history and persists it. If it is already first, nothing
	 * changes and nothing is written. The search stops at index 8, so index == 0 means "not found"
	 * and a match in slot 9 is treated as new. Example: ["a","b","c",…] plus "c" gives index = 2
	 * and then ["c","a","b",…].
	 */
	private void shengcheng(String keyword) {
		int index = 0;// 判断是否拥有相同历史记录的标记
		if (!lishi[0].equals(keyword)) {
			for (int i = 0; i < lishi.length - 1; i++) {
				if (keyword.equals(lishi[i])) {
					index = i;
					break;
				}
			}
			if (index == 0) {// 如果新加入的历史记录没有与原有的相同则将原有的储存记录均向后移动一位
			// 第一步将最后一位赋值为空
				lishi[lishi.length - 1] = null;
				// 第二步将倒数第二位的值赋给最后一位存储……逐渐向前赋值
				for (int j = 0; j < lishi.length - 1; j++) {
					lishi[lishi.length - 1 - j] = lishi[lishi.length - 2 - j];
				}
				// 第三步为第一位赋值为新加入记录的值
				lishi[0] = keyword;
			} else {// 如果与原有的相同则将该记录之前的记录向后移一位，之后的记录保持不变
				// Moves only slots 0..index-1 back by one, which overwrites the old copy at index;
				// later slots are kept.
				for (int j = 0; j < index; j++) {
					lishi[index - j] = lishi[index - j - 1];
				}
				lishi[0] = keyword;
			}
			System.out.println(lishi.toString());
			System.out.println(lishi.toString());
			// Fixed ten-slot join; empty slots leave bare separators, which split ignores at the
			// end when the history is loaded.
			String joined = lishi[0] + "-" + lishi[1] + "-" + lishi[2] + "-"
					+ lishi[3] + "-" + lishi[4] + "-" + lishi[5] + "-"
					+ lishi[6] + "-" + lishi[7] + "-" + lishi[8] + "-"
					+ lishi[9];
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"count", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("lishijilu", joined);
			// commit writes synchronously, so the history is stored before the activity finishes
			// right after this call.
			editor.commit();
		}

	}

	private void init() {
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pixel margins placed around every tag in the flow layout.
		lp.leftMargin = 25;
		lp.rightMargin = 25;
		lp.topMargin = 12;
		lp.bottomMargin = 12;
		// Drops any keyword containing the text "null"; j-- re-checks the element that shifted
		// into slot j, so ["null","nullx","b"] leaves ["b"].
		for (int j = 0; j < list.size(); j++) {
			if (list.get(j).getKyeWord().contains("null")) {
				list.remove(j);
				j--;
			}
		}
		for (int i = 0; i < list.size(); i++) {
			TextView view = new TextView(this);
			view.setText(list.get(i).getKyeWord());
			view.setGravity(Gravity.CENTER);
			view.setTextSize(13);
			view.setBackgroundResource(R.drawable.mbyj);
			// Each tag uses its own text as the keyword, with the same dispatch as the history
			// list.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String keyword = ((TextView) v).getText().toString();
					if (which.equals("1")) {
						Intent intent = new Intent(SousuoActivity.this,
								FinddoctorActivity.class);
						intent.putExtra("what", address + "-" + keyword);
						startActivity(intent);
						finish();
					} else if (which.equals("2")) {
						Intent intent = new Intent();
						intent.putExtra("what", keyword);
						SousuoActivity.this.setResult(2, intent);
						SousuoActivity.this.finish();
					}
				}
			});
			mFlowLayout.addView(view, lp);
		}
	}
}
