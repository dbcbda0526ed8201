/*
 * Lists the family members of the account whose id is stored in the "test" preferences and hands a
 * tapped member back to the caller. onCreate reads the mode value yu, shows a full-screen waiting
 * dialog and wires the buttons. onResume starts jiazai, which posts the id on a worker thread and
 * signals the main-thread handler. The handler dismisses the dialog, and on code "200" jiexi binds
 * the list and sets the tap handling. That handling returns the member as JSON or opens it for
 * editing. The add entry opens TianjiazhongActivity when the network is available.
 */
package com.elrovex.activity.jiankang;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.zhenhou.ChangeFamilyActivity;
import com.elrovex.adapter.TianjiaAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.ChenglieInfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 添加成员
 * 
 * @Title: TianjiaActivity.java
 */
public class TianjiaActivity extends Activity implements View.OnClickListener {
	ListView listView;
	ImageView iv_back;
	ImageView iv_right;
	TextView tx_center;
	List<ChenglieInfo.Cheng> list;// 家庭成员list
	Gson gson;
	/**
	 * Mode chosen by the caller; jiexi's tap listener uses it as the result code or as the switch
	 * to edit mode.
	 */
	int yu;
	String result;// 返回值
	String id;
	TextView addText;
	RelativeLayout wifi;
	TextView shezhi;
	TextView rjia;
	WaitingDialog selectDialog;
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
	private static final int EXCEPYION = 181;
	/**
	 * Static field that holds this activity from onCreate on; it is public, so any class can read
	 * it.
	 */
	public static Activity istance ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tianjia);
		Intent intent = getIntent();
		// getExtras() must not be null, so callers have to put at least one extra. A missing "yu"
		// key reads as 0, which no tap branch handles.
		yu = intent.getExtras().getInt("yu");
		wifi=(RelativeLayout)findViewById(R.id.relatwifi);
		shezhi=(TextView)findViewById(R.id.shezhi);
		rjia=(TextView)findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		SharedPreferences preferences = getSharedPreferences("test", MODE_PRIVATE);
		id = preferences.getString("id", "");
		istance=this;
		initTitle();
		listView = (ListView) findViewById(R.id.tianjia_listview);
		selectDialog = new WaitingDialog(TianjiaActivity.this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		// Shown once per onCreate; reloads from later onResume calls run without it, and each
		// handler case dismisses it.
		selectDialog.show();
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = selectDialog.getWindow().getAttributes();
		// The window size is set after show, making the dialog cover the whole display, for
		// example 1080 by 1920 on a screen of that size.
		params.height = display.getHeight(); // 全屏
		params.width = display.getWidth(); // 全屏
		selectDialog.getWindow().setAttributes(params);
		addText=(TextView)findViewById(R.id.tianjia);
		addText.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also refreshes the list after returning from the add or edit
		// screen.
		jiazai();
	}

	/* 子线程用来加载数据 */
	private void jiazai() {
		new Thread() {
			public void run() {
				super.run();
				/**
				 * 网络请求
				 */
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", id));
				try {
					result = HttpRequest.httprequest(UrlCommon.CHENGYUANLIEBIAO,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					// Returning here skips the parse below, so a failed request sends exactly one
					// EXCEPYION message.
					return;
				}
				try {
					JSONObject jsonobject = new JSONObject(result);
					String code = jsonobject.getString("code");
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCEOK);
					} else {
						handler.sendEmptyMessage(ZHUCENOTOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A response that is not JSON or lacks "code" is treated like a network
					// failure and shows the retry banner.
					handler.sendEmptyMessage(EXCEPYION);
				}
			}

		}.start();
	}

	/**
	 * 解析json 显示出来
	 */
	protected void jiexi(String jieguo) {
		// 解析json字符串
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		ChenglieInfo info = gson.fromJson(jieguo, ChenglieInfo.class);
		list = info.getData();
		// A response with no data becomes an empty list, so the adapter and the size check below
		// always get a list.
		if(list==null){
			list=new ArrayList<ChenglieInfo.Cheng>();
		}
		TianjiaAdapter adapter = new TianjiaAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the list field at tap time, which is the same list the adapter was just
				// given, so position maps to the row shown.
				String chengJson = gson.toJson(list.get(position));
				
				// The result code equals yu; only 1 to 7, 10 and 20 return and finish. In manage mode
				// (yu 100) the member opens for editing; any other yu leaves the tap without effect.
				if (yu == 1) {
					Intent intent = new Intent();
					intent.putExtra("cheng", chengJson);
					setResult(1, intent);
					finish();
				} else if (yu == 2) {
					Intent intent = new Intent();
					intent.putExtra("cheng", chengJson);
					setResult(2, intent);
					finish();
				} else if (yu == 3) {
					Intent intent = new Intent();
					intent.putExtra("cheng", chengJson);
					setResult(3, intent);
					finish();
				} 
				else if (yu == 5) {
					Intent intent = new Intent();
					intent.putExtra("cheng", chengJson);
					setResult(5, intent);
					finish();
				}
				else if (yu == 4) {
					Intent intent = new Intent();
					intent.putExtra("cheng", chengJson);
					setResult(4, intent);
					finish();
				
				}else if (yu==6) {
					
					Intent intent=new Intent();
					intent.putExtra("cheng", chengJson);
					setResult(6, intent);
					finish();
				}
				else if (yu==7) {
				Intent intent=new Intent();
				intent.putExtra("cheng", chengJson);
				setResult(7, intent);
				finish();
				}else if (yu==10) {
					Intent intent=new Intent();
					intent.putExtra("cheng", chengJson);
					setResult(10, intent);
					finish();
					}else if (yu==20) {
						Intent intent=new Intent();
						intent.putExtra("cheng", chengJson);
						setResult(20, intent);
						finish();
						}else if (yu==100) {
							Intent intent=new Intent(TianjiaActivity.this, ChangeFamilyActivity.class);
							intent.putExtra("json", chengJson);
							startActivity(intent);
							}
				
			}
		});
		// With six or more members the add entry is hidden; for example, 6 members hide it, while
		// 5 leave it as it was.
		if(list.size()>=6){
			addText.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化公共Title
	 * */
	private void initTitle() {
		// 实例化
		iv_back = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tx_center = (TextView) findViewById(R.id.title_text);
		// 给左边按钮设置图片
		iv_back.setImageResource(R.drawable.fanhui);
		// 隐藏右边按钮
		iv_right.setVisibility(View.GONE);
		// Title的文字
		tx_center.setText("人员列表");
		// 注册监听
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left: // 点击 返回
			finish();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(TianjiaActivity.this);
			break;
		case R.id.jiazai:
			jiazai();
			break;
		case R.id.tianjia:
			// Without a network the retry banner is shown instead of opening the add screen.
			if (!HttpRequest.isNetworkAvailable(TianjiaActivity.this)) {
				wifi.setVisibility(View.VISIBLE);
			}else {
				Intent intent=new Intent(TianjiaActivity.this, TianjiazhongActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	// handler
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				jiexi(result);
				selectDialog.dismiss();
				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				Toast.makeText(TianjiaActivity.this, "失误", Toast.LENGTH_LONG).show();
				selectDialog.dismiss();
				break;
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
				break;
			default:
				break;
			
		 }
	   }
 	};
		
}
