/*
 * Loads the diary list for the logged-in user and one family member from the server, and shows it
 * in a list whose rows open a detail screen. onResume and the retry button call jiazai, which
 * posts the request on a worker thread, stores the raw reply in result and sends a code to
 * handler. handler runs on the main thread: it toggles the no-network layout and, on success,
 * calls jiexi to parse the reply and bind it. Picking a member through TianjiaActivity (request
 * code 5) changes familyId and familyName and reloads, and isfirst then decides whether jiexi
 * rebuilds or reuses the adapter.
 */
package com.elrovex.activity.jiankang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.RijiAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.ChenglieInfo;
import com.elrovex.info.RijiInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 疾病日记页面
 */
public class RijiActivity extends Activity implements View.OnClickListener {
	String userId;
	/**
	 * Read from the "test" preferences, or "" if missing, and sent as the familyid parameter;
	 * after a pick it holds that member's id instead.
	 */
	String familyId;
	Gson gson;
	/**
	 * Raw response, written by the worker thread in jiazai and read by handler only after a
	 * ZHUCEOK message.
	 */
	String result;
	RijiAdapter adapter;
	List<RijiInfo.RijiTiao> list;
	ListView listView;
	TextView name;
	/**
	 * Sent to the detail screen as the "name" extra; it keeps the default set in onCreate until a
	 * member is picked.
	 */
	String familyName;
	RelativeLayout memberRow;
	// 无网络界面
	RelativeLayout wifi;
	TextView shezhi, rjia;
	// 标题栏组件
	ImageView iv_left, iv_right;
	TextView tv_center;

	/**
	 * Message codes that the worker thread sends to handler; EXCEPYION is used only when the HTTP
	 * call itself throws.
	 */
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
	private static final int EXCEPYION = 181;
	/**
	 * Stays true until a member is picked in onActivityResult, so until then every load builds a
	 * new adapter; a load with no adapter yet builds one too.
	 */
	boolean isfirst = true;
	ChenglieInfo.Cheng cheng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.riji);
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);

		userId = sharedPreferences.getString("id", "");
		familyId = sharedPreferences.getString("familyId", "");
		// 创建GsonBuilder对象
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		initTitle();

		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);

		memberRow = (RelativeLayout) findViewById(R.id.rr);
		name = (TextView) findViewById(R.id.name);
		familyName = "自己";
		memberRow.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.riji_listview);
	}

	// 解析获取的列表
	protected void jiexi(String result) {
		RijiInfo rijiInfo = gson.fromJson(result, RijiInfo.class);
		list = rijiInfo.getData();
		// A reply without data becomes an empty list, so the screen shows no rows rather than
		// keeping the old ones.
		if (list == null) {
			list = new ArrayList<>();
		}
		// The first loads bind a new adapter; once a member has been picked, the existing adapter
		// (if a load has built one) only swaps its list and redraws.
		if (isfirst || adapter == null) {
			adapter = new RijiAdapter(this, list);

			listView.setAdapter(adapter);
		} else {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
		ResolveConflict.setListViewHeightBasedOnChildren(listView);
		// The listener is set again on each parse and reads the list field when clicked, so
		// position indexes the latest parsed list; the entry is converted back to JSON under
		// "rijitiao".
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(RijiActivity.this,
						RijioverActivity.class);
				intent.putExtra("rijitiao",
						gson.toJson(list.get(position)));
				intent.putExtra("name", familyName);
				startActivity(intent);
			}
		});
	}

	private void jiazai() {
		new Thread() {
			public void run() {
				super.run();

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userid", userId));
				nvps.add(new BasicNameValuePair("familyid", familyId));
				try {
					result = HttpRequest.httprequest(UrlCommon.JIBINGRII_LIST,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				// A reply that is not JSON or has no code field is only printed, and no message is
				// sent, so the screen keeps its current state.
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					// org.json getString turns a numeric code into text, so a reply of
					// {"code":200} also matches "200".
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCEOK);
					} else {
						handler.sendEmptyMessage(ZHUCENOTOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	// 标题栏初始化
	private void initTitle() {
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);

		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setImageResource(R.drawable.zeng);
		tv_center.setText("疾病日记");
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.image_right:
			Intent intent = new Intent(this, RijijiaActivity.class);
			startActivity(intent);
			break;
			//网断了，设置
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
			//网断了，设置后，回来加载数据
		case R.id.jiazai:
			// This button is the only retry after the no-network layout appears; it repeats the
			// same request with the current familyId.
			jiazai();
			break;
			//点击家庭成员，去选择。
		case R.id.rr:
			Intent memberIntent = new Intent(this, TianjiaActivity.class);
			// onActivityResult checks neither this request code nor the result code, only that
			// data is not null.
			memberIntent.putExtra("yu", 5);
			startActivityForResult(memberIntent, 5);
			break;

		default:
			break;
		}
	}

	/**
	 * 选择后回到界面。刷新家庭成员信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String chengJson = data.getStringExtra("cheng");
			cheng = gson.fromJson(chengJson, ChenglieInfo.Cheng.class);
			name.setText(cheng.getName());

			// The member id becomes the next familyid parameter, e.g. an id of 42 is sent as "42".
			familyId = String.valueOf(cheng.getId());
			familyName = cheng.getName();
			isfirst = false;
			// On return, onActivityResult runs before onResume, so the load that onResume starts
			// also uses the new familyId.
			jiazai();
		}
	}

	// 每次回到页面时重新加载日记列表
	@Override
	protected void onResume() {
		super.onResume();
		// The list also reloads after returning from the add screen, so a newly saved entry
		// appears.
		jiazai();
	}

	// 异步处理返回结果
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				jiexi(result);
				break;
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				break;
			case ZHUCENOTOK:
				// A non-200 code hides the no-network layout and leaves the list as it was.
				wifi.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
