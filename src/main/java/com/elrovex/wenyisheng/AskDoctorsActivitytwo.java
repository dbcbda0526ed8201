/*
 * Shows the question passed in by the caller and the list of replies fetched for a creditId, and
 * reloads that list while the screen is shown. jiazai runs the request on a worker thread, stores
 * the raw text in result and posts a message code. The handler parses on the main thread, hands
 * the list to the adapter and closes the full-screen waiting dialog, or shows the retry panel on
 * failure. onPause stops the reloads and stores a count derived from the replies under "0A" plus
 * creditId in the "AskRecord" preferences.
 */
package com.elrovex.wenyisheng;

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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.YishenghuifuAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.DoctorHuifuInfo;
import com.elrovex.info.ZixunjiluInfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AskDoctorsActivitytwo extends Activity implements View.OnClickListener {
	ImageView iv_back;
	ListView doctor_reply;
	YishenghuifuAdapter adapter;
	RelativeLayout wifi,tishixinxi;
	TextView bingqingmiaoshu,tv_center,tv_right,shezhi,rjia;
	Gson gson;
	GsonBuilder builder;
	/**
	 * result is written by the load thread before it posts ZHUCEOK, and jiexi reads it on the main
	 * thread when that message arrives.
	 */
	String result,question,familyName;
	int creditId,familyId;
	List<DoctorHuifuInfo.Doctorhui> listhui;
	SharedPreferences mySharedPreferences;
    SharedPreferences.Editor editor; 
    ZixunjiluInfo.Zixuntiao zixuntiao;
    WaitingDialog selectDialog;
    /**
     * ZHUCEOK marks a load that returned code 200, ZHUCEOKK triggers a reload, and EXCEPYION marks
     * a failed load.
     */
    public final static int ZHUCEOK = 111;
	public static final int ZHUCEOKK = 121;
	private static final int EXCEPYION = 181;
			Handler handler=new Handler(){
			        @Override
			        public void handleMessage(Message msg) {
			            super.handleMessage(msg);
			            switch (msg.what) {
			            case ZHUCEOK:
			            	
			            	// Each successful load while the screen is shown leaves exactly one reload
			            	// pending, 10000 ms later, so the polling continues only while loads keep
			            	// returning code 200; onPause drops it and onResume loads again.
			            	handler.removeMessages(ZHUCEOKK);
			            	if (resumed) handler.sendEmptyMessageDelayed(ZHUCEOKK, 10000);
			            	wifi.setVisibility(View.GONE);
							jiexi(result);
							selectDialog.dismiss();
			            	break;
			            // ZHUCEOKK comes only from the delayed post, so a timed reload runs
			            // without showing the waiting dialog.
			            case ZHUCEOKK:	
			            	jiazai();
			            	
						break;
			            case EXCEPYION:
			            	wifi.setVisibility(View.VISIBLE);	
			            	selectDialog.dismiss();
			            	break;
			            default:
			            	break;
			            }
			        }};
	/**
	 * The adapter is built from the first parsed result only; later results replace its list.
	 */
	boolean isfirst=true;
	boolean resumed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_doctor);
		Intent intent=getIntent();
		// creditId falls back to 0 when the extra is absent; it is the only request parameter and
		// part of the stored preference key.
		creditId=intent.getIntExtra("creditId", 0);
		question=intent.getStringExtra("question");
		familyName=intent.getStringExtra("familyName");
		familyId=intent.getIntExtra("familyId", 0);
		tishixinxi=(RelativeLayout)findViewById(R.id.tishixinx);
		tishixinxi.setVisibility(View.GONE);
		wifi=(RelativeLayout)findViewById(R.id.relatwifi);
		shezhi=(TextView)findViewById(R.id.shezhi);
		rjia=(TextView)findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		builder=new GsonBuilder();
		gson=builder.create();
		tv_right=(TextView)findViewById(R.id.image_right);
		tv_right.setVisibility(View.GONE);
		iv_back=(ImageView)findViewById(R.id.image_left);
		iv_back.setOnClickListener(this);
		doctor_reply=(ListView)findViewById(R.id.doctor_reply);
		bingqingmiaoshu=(TextView)findViewById(R.id.bingqingmiaoshu);
		bingqingmiaoshu.setText("        "+question);
		mySharedPreferences = getSharedPreferences("AskRecord",Activity.MODE_PRIVATE);
	    editor = mySharedPreferences.edit();
	    // The dialog opened here is closed by the handler when the load started in onResume
	    // succeeds or fails.
	    selectDialog = new WaitingDialog(this, R.style.dialog);
	    selectDialog.setCanceledOnTouchOutside(false);
	    selectDialog.show();
	    // Stretches the dialog window to the full display width and height so it covers the whole
	    // screen.
	    WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
	    android.view.WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes();  //获取对话框当前的参数值
	    p.height = d.getHeight();   //高度设置为屏幕高度
	    p.width = d.getWidth();    //宽度设置为屏幕宽度
	    selectDialog.getWindow().setAttributes(p);     //设置生效
	}
	/**
	 * A null data list becomes an empty list so the adapter and onPause always get a list;
	 * otherwise the first entry is dropped, so three entries from the server show as two.
	 */
	protected void jiexi(String result) {
		DoctorHuifuInfo huifuInfo=gson.fromJson(result, DoctorHuifuInfo.class);
		listhui=huifuInfo.getData();
		if (listhui==null) {
			listhui=new ArrayList<DoctorHuifuInfo.Doctorhui>();
		}else{if (listhui.size()>0) {
			listhui.remove(0);
		}}
		
		if (isfirst) {
			adapter=new YishenghuifuAdapter(this,listhui,familyName,familyId,gson);
			doctor_reply.setAdapter(adapter);
			isfirst=false;
		}else{adapter.setList(listhui);
		adapter.notifyDataSetChanged();
		}
	}
	/**
	 * The request runs off the main thread, and results reach the views only through the handler.
	 * Only code "200" leads to display. Any other code, or a failed request, shows the retry panel.
	 */
	private void jiazai() {
		
		new Thread(){
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("creditId",String.valueOf(creditId)));
				try {
					result = HttpRequest.httprequest(UrlCommon.PATIENT_DIALOG_LISTREPLYN, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					// Returns here so the JSON step below never runs on a failed request.
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}	
				try {
				JSONObject json = new JSONObject(result);
				if(json.getString("code").equals("200")){
					handler.sendEmptyMessage(ZHUCEOK);
				}else{handler.sendEmptyMessage(EXCEPYION);
				}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					}
			}
		}.start();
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
		// The dialog is shown again because the handler closes it on either outcome of this load.
		case R.id.jiazai:
			selectDialog.show();
			jiazai();
			
			break;
		}
	}
	@Override protected void onPause() {
		super.onPause();
		resumed = false;
		handler.removeMessages(ZHUCEOKK);
		// Nothing has been seen before the first successful load, so nothing is stored.
		if (listhui == null) return;
		// Sums getMax() minus one over all entries, then adds one: values 3 and 5 give (2 + 4) + 1
		// = 7, and an empty list stores 1.
		int max = 0;
		for (int i = 0; i < listhui.size(); i++) {
			max = max + listhui.get(i).getMax()-1;
		}
		max = max + 1;
		editor.putInt("0A" + creditId, max);
		editor.commit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Loads on every return to the screen. onCreate does not load, so this also performs the
		// first load, and its success restarts the polling that onPause stopped.
		jiazai();
	}}
