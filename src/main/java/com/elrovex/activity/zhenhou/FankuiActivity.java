/*
 * Shows a paged list of service feedback entries for one family member, fetched from the server.
 * The member is read from SharedPreferences at start and can be switched by picking another in
 * TianjiaActivity, which returns it as JSON. jiazai posts familyId, userId and page from a worker
 * thread, stores the response in result and signals the handler. On success the handler calls
 * jiexi, which parses result with Gson and either replaces or extends list depending on page.
 * Pulling at the list end requests the next page, while onResume and a member change restart at
 * page 1.
 */
package com.elrovex.activity.zhenhou;

import android.app.Activity;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrovex.activity.jiankang.TianjiaActivity;
import com.elrovex.adapter.FankuiAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.ChenglieInfo;
import com.elrovex.info.ZhenhoubianInfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FankuiActivity extends Activity implements View.OnClickListener {
	TextView name,kaishi;
	RelativeLayout memberRow;
	TextView tv_center;
	ImageView iv_left, iv_right;
	Gson gson;
	String userId;
	String familyId, familyName;
	ChenglieInfo.Cheng cheng;
	String result;

	private static final int EXCEPYION = 181;
	static final int ZHUCENOTOK = 112;
	static final int ZHUCEOK = 111;
	List<ZhenhoubianInfo.ZhenhouTiao> list;
	PullToRefreshListView pullListView;
	ListView listView;
	/**
	 * One-based page number sent to the server; page 1 makes jiexi clear list before adding
	 * entries.
	 */
	int page = 1;
	String name1;

	TextView rjia, shezhi;

	/**
	 * tishixinxi is the empty-list notice and wifi is the network-error banner.
	 */
	RelativeLayout wifi,tishixinxi;
	public static Activity instance;

	ZhenhoubianInfo.ZhenhouTiao zhenhouTiao;
	WaitingDialog selectDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fankui);
		list = new ArrayList<ZhenhoubianInfo.ZhenhouTiao>();
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		tishixinxi=(RelativeLayout) findViewById(R.id.tishixinx);
		tishixinxi.setVisibility(View.GONE);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// 实例化Gson
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		
		iv_left = (ImageView) this.findViewById(R.id.image_left);
		iv_right = (ImageView) this.findViewById(R.id.image_right);
		tv_center = (TextView) this.findViewById(R.id.title_text);

		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_center.setText("服务反馈");
		iv_left.setOnClickListener(this);
		instance = this;

		memberRow = (RelativeLayout) findViewById(R.id.r1);
		name = (TextView) findViewById(R.id.name);
	
		pullListView = (PullToRefreshListView) findViewById(R.id.bianhao_listview);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.setOnRefreshListener(listener);
		listView = pullListView.getRefreshableView();
		memberRow.setOnClickListener(this);
	
		SharedPreferences sh = getSharedPreferences("test",
				Activity.MODE_PRIVATE);
		userId = sh.getString("id", "");
		// An empty nickname is shown as "自己" in the member row.
		familyName = sh.getString("nicname", "");
		if (familyName.equals("")) {
			familyName = "自己";
		}
		name.setText(familyName);

		familyId = sh.getString("familyId", "");
		// Stays up until the handler dismisses it, and it cannot be cancelled by touching outside.
		// The lines below copy the display's width and height into its window attributes so it
		// covers the whole screen.
		selectDialog = new WaitingDialog(FankuiActivity.this,
				R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();

		// 取得窗口属性
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); //为获取屏幕宽、高

		WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes(); //获取对话框当前的参数值

		p.height = d.getHeight(); //高度设置为屏幕高度

		p.width = d.getWidth(); //宽度设置为屏幕宽度

		selectDialog.getWindow().setAttributes(p); //设置生效

		jiazai();

	}

	/**
	 * Runs on the main thread. The worker writes result before sending ZHUCEOK, so jiexi can parse
	 * it here. Every branch ends the pull-to-refresh spinner and dismisses the waiting dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:// 成功
				pullListView.onRefreshComplete();
				wifi.setVisibility(View.GONE);
				jiexi(result);
				selectDialog.dismiss();
				break;
			case ZHUCENOTOK:// 失败
				pullListView.onRefreshComplete();
				wifi.setVisibility(View.GONE);
				Toast.makeText(FankuiActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
					selectDialog.dismiss();
				break;
			case EXCEPYION:// 异常
				pullListView.onRefreshComplete();
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
				break;
			}

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			this.finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(FankuiActivity.this);
			break;
		case R.id.jiazai:
			// The reload button shows the dialog again and repeats the request for the current
			// page.
			selectDialog.show();
			jiazai();
			break;
		case R.id.r1:

			Intent memberIntent = new Intent(FankuiActivity.this, TianjiaActivity.class);
			memberIntent.putExtra("yu", 6);
			// The same code, 6, goes out as request code and as the "yu" extra.
			startActivityForResult(memberIntent, 6);
			break;


		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// The switch is on resultCode, so only a result of 6 with non-null data changes the
			// member.
			switch (resultCode) {// resultCode为回传的标记
			case 6:

				selectDialog.show();
			String	chengJson = data.getStringExtra("cheng");
				// The picked member's userId and id replace the values from preferences, and page
				// is reset to 1 so the list is replaced rather than extended.
				cheng = gson.fromJson(chengJson, ChenglieInfo.Cheng.class);
				name.setText(cheng.getName());
				userId = String.valueOf(cheng.getUserId());
				familyId = String.valueOf(cheng.getId());
				page=1;
				jiazai();
				break;

			}

		}
	}
	private void jiazai() {
		new Thread() {

			@Override
			public void run() {
				super.run();

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("familyId", familyId));
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
				try {
					result = HttpRequest.httprequest(UrlCommon.ZHENHOUFANKUILIE,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					// Returning here keeps the parse step from running after a failed request.
					return;
				}

				try {
					JSONObject jo = new JSONObject(result);
					String code = jo.getString("code");
					// Only the code "200" counts as success, and any other code shows the failure
					// toast. A response that is not JSON or lacks "code" goes to EXCEPYION.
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

	private PullToRefreshBase.OnRefreshListener<ListView> listener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			// The pull-from-start branch does nothing; the list is set to PULL_FROM_END only.
			if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

			} else if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {

				// page is advanced before the load, so jiexi appends the new entries instead of
				// clearing the list.
				page = page + 1;
				jiazai();

			}

		}

	};

	protected void jiexi(String result) {

		ZhenhoubianInfo info = gson.fromJson(result, ZhenhoubianInfo.class);
		List<ZhenhoubianInfo.ZhenhouTiao> pageList = info.getData();
		// A missing or empty page becomes an empty list so that the loop and the selection offset
		// below still work.
		if (pageList == null || pageList.size() == 0) {
			pageList = new ArrayList<ZhenhoubianInfo.ZhenhouTiao>();

		}
		if (page ==1) {
			list.clear();
		}
		for (int i = 0; i < pageList.size(); i++) {
			list.add((pageList.get(i)));

		}
		
		
		// The notice shows only when the merged list is empty.
		if (list.size() == 0) {
			tishixinxi.setVisibility(View.VISIBLE);
		}else{
			tishixinxi.setVisibility(View.GONE);
		}

		String familys = name.getText().toString();
		// A new adapter is built on every load and is given the name currently shown in the member
		// row.
		FankuiAdapter adapter = new FankuiAdapter(FankuiActivity.this, list,
				familys, gson);
		listView.setAdapter(adapter);
		// Keeps the first newly added row in view: with 10 earlier rows and 5 new ones, list holds
		// 15 and the selection is position 10, 40 pixels from the top. On page 1 the position is
		// 0.
		listView.setSelectionFromTop(list.size() - pageList.size(), 40);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the foreground, including after
		// TianjiaActivity closes, and reloads from page 1 each time.
		page = 1;
		jiazai();
	}

}
