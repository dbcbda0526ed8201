/*
 * Shows a list of sign names fetched from the server for the typeId passed in, sorted and grouped
 * under pinned section headers. onCreate reads the intent extras, shows a full-screen waiting
 * dialog and calls jiazaibiao. jiazaibiao requests on a background thread, stores the body in
 * result and posts a message code to handler. On the main thread, handler either parses result
 * through jiexi into initView or reveals the retry panel, whose two views hand off to
 * HttpRequest.intentwifi or rerun the request. A tapped item either opens FinddoctorActivity or
 * returns the name to the caller, depending on which.
 */
package com.elrovex.mainactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.zhaoyisheng.FinddoctorActivity;
import com.elrovex.adapter.SectionListAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.GetFirst;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.Biaoqian;
import com.elrovex.view.PinnedHeaderListView;
import com.elrovex.view.SectionListItem;
import com.elrovex.view.WaitingDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MoreActivity extends Activity implements View.OnClickListener {
	/**
	 * Sent to the server as typeId; it is 0 when the extra is absent.
	 */
	int id;
	/**
	 * Written by the worker thread and read on the main thread by handler once ZHUCENOTOK arrives.
	 */
	String result;
	WaitingDialog selectDialog;
	Gson gson;
	/**
	 * which picks what a row click does ("1" or "3"), what is prefixed to the forwarded name, and
	 * name becomes the title.
	 */
	String what,which,name;
	RelativeLayout wifi;
	TextView shezhi,rjia;
	List<Biaoqian.Biao> list;
	ImageView iv_left,iv_right;
	TextView tv_center;
	/**
	 * Message codes for handler: ZHUCENOTOK means a "200" response and EXCEPYION means any
	 * failure.
	 */
	static final int ZHUCENOTOK = 112;
	private static final int EXCEPYION = 181;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		Intent intent = getIntent();
		what = intent.getStringExtra("what");
		which = intent.getStringExtra("which");
		name = intent.getStringExtra("name");
		id = intent.getIntExtra("id", 0);
		tv_center = (TextView) findViewById(R.id.title_text);
		tv_center.setText(name);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_left.setOnClickListener(this);
		iv_right.setVisibility(View.GONE);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		selectDialog = new WaitingDialog(this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The size is applied after show(), stretching the dialog to the display so it covers the
		// screen while loading.
		WindowManager.LayoutParams lp = selectDialog.getWindow().getAttributes();
		lp.height = display.getHeight();
		lp.width = display.getWidth(); // 设置宽度
		selectDialog.getWindow().setAttributes(lp);
		// The request starts only after the dialog is showing, because handler dismisses it on
		// either outcome.
		jiazaibiao();
	}

	/**
	 * Deserializes the body into Biaoqian and rebuilds the list; it touches views, so it is called
	 * from handler on the main thread.
	 */
	protected void jiexi(String result) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			gson = gsonBuilder.create();
			Biaoqian biaoqian = gson.fromJson(result, Biaoqian.class);
			list = biaoqian.getData();
			initView();
	}

	private void initView() {
		// Only the sign names are kept and sorted, so the order of exampleArray no longer follows
		// list.
		List<String> listsigns =new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			listsigns.add(list.get(i).getSignName());
		}
		// Locale.CHINA collation orders the names by Chinese collation rules rather than by raw
		// char codes.
		Collator chinaCmp = Collator.getInstance(Locale.CHINA);
		Collections.sort(listsigns, chinaCmp);
		exampleArray=new SectionListItem[listsigns.size()];
		for (int i = 0; i < listsigns.size(); i++) {
			String signName = listsigns.get(i);
			// The section header is the first character of the key GetFirst returns, so names
			// whose keys start alike share one header; substring(0, 1) needs a non-empty key.
			String sortKey = GetFirst.getPYIndexStr(signName, true);
			exampleArray[i] = new SectionListItem(signName, sortKey.substring(0, 1));
		}
		arrayAdapter = new StandardArrayAdapter(this, R.id.example_text_view,
				exampleArray);
		sectionAdapter = new SectionListAdapter(getLayoutInflater(),
				arrayAdapter, which, this, what);
		listView = (PinnedHeaderListView) findViewById(R.id.section_list_view);
		listView.setAdapter(sectionAdapter);
		listView.setOnScrollListener(sectionAdapter);
		listView.setPinnedHeaderView(getLayoutInflater().inflate(
				R.layout.list_section, listView, false));
		// The name is read from the tapped row's text view instead of mapping the position back to
		// exampleArray.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				TextView textView = (TextView) view
						.findViewById(R.id.example_text_view);
				String signName = textView.getText().toString();
				// For which "1", forwards to the doctor search; what "A" and name "B" give the
				// extra "A-B".
				if (which.equals("1"))
				{
					Intent intent = new Intent (MoreActivity.this, FinddoctorActivity.class);
					intent.putExtra("what", what+"-"+signName);
					startActivity(intent);
					finish();					
				} else if (which.equals("3"))
				{
					Intent intent = new Intent();
					intent.putExtra("what", signName);
					setResult(3, intent);
					finish();
				} 							
			}
		});
	}

	private PinnedHeaderListView listView;

	private SectionListAdapter sectionAdapter;

	private StandardArrayAdapter arrayAdapter;

	SectionListItem[] exampleArray;

	/**
	 * Keeps the same array it hands to ArrayAdapter in items.
	 */
	public class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {
		public final SectionListItem[] items;

		public StandardArrayAdapter(Context context, int textViewResourceId,
				SectionListItem[] objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}
	}

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs on that thread,
	 * where views may be changed.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 判断标志位
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				selectDialog.dismiss();
				// Parses result, which the worker thread stored before sending this message.
				jiexi(result);
				break;
			// Hides the loading dialog and shows the retry panel instead of a list.
			case EXCEPYION:
				selectDialog.dismiss();
				wifi.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Runs the network call off the main thread, posting typeId, and reports back only through
	 * handler messages.
	 */
	private void jiazaibiao() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("typeId", String.valueOf(id)));
				try {
					// If this throws, result keeps whatever value it held before this call.
					result = HttpRequest.httprequest(UrlCommon.MOREANDMORE, nvps);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
					// A response whose code is "200" shows the list. Any other code or an
					// unparsable body shows the retry panel, as a failed request does.
					if (result != null) {
						if ((new JSONObject(result)).getString("code")
								.equals("200")) {
							handler.sendEmptyMessage(ZHUCENOTOK);
						} else {
							handler.sendEmptyMessage(EXCEPYION);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		case R.id.jiazai:
			// The dialog is shown again before retrying so the next handler message has something
			// to dismiss.
			selectDialog.show();
			jiazaibiao();
			break;
		}	
	}
}
