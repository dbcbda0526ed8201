/*
 * Shows one diary entry and the replies posted to it. onCreate decodes the entry from the
 * "rijitiao" extra with Gson. initView then fills the name, date, content and title views and
 * starts jiazai, which posts the entry's id on a worker thread. The worker stores the response in
 * result and signals the main-thread handler. On code "200" the handler hides the network banner,
 * and jiexi binds the reply list. The banner's two buttons open network settings or retry the
 * load.
 */
package com.elrovex.activity.jiankang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.YihuifuAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.RijiInfo;
import com.elrovex.info.YihuifuInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获取完整疾病日记
 * @Title: RijioverActivity.java
 */
public class RijioverActivity extends Activity implements View.OnClickListener{
	ImageView iv_left;
	ImageView iv_right;
	TextView tv_center;
	ListView listView;
	RelativeLayout wifi;
	TextView nameText;
	TextView dateText;
	TextView contentText;
	TextView titleText;
	TextView shezhi;
	TextView rjia;
	String name;
	List<YihuifuInfo.Yihuitiao> list;
	/**
	 * Written by the worker thread in jiazai and read on the main thread by handleMessage, which
	 * reads it only after the worker has posted ZHUCEOK.
	 */
	String result; //返回值
	/**
	 * Message codes for the handler: ZHUCEOK means the reply list came back with code "200",
	 * ZHUCENOTOK means a different code, and EXCEPYION means the request threw.
	 */
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
	private static final int EXCEPYION = 181;
	/**  
	 * @Fields rijiTiao : 对应的疾病日记条目
	 */  
	RijiInfo.RijiTiao rijiTiao;
	Gson gson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rijiover);
		wifi=(RelativeLayout)findViewById(R.id.relatwifi);
		shezhi=(TextView)findViewById(R.id.shezhi);
		rjia=(TextView)findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		Intent intent =getIntent();
		String rijiTiaoJson =intent.getStringExtra("rijitiao");
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		// rijiTiao must be set before initView, because initView reads its fields and the worker
		// started there sends its id.
		rijiTiao = gson.fromJson(rijiTiaoJson, RijiInfo.RijiTiao.class);
		name = intent.getStringExtra("name");
		initView();
	}
	
	/**
	 * 解析下载的数据
	 */
	protected void jiexi(String json) {
		// Runs on the main thread from the handler. A new adapter is built from the decoded data
		// on every successful load, so a retry replaces the whole list.
		YihuifuInfo info = gson.fromJson(json, YihuifuInfo.class);
		list = info.getData();
		YihuifuAdapter adapter = new YihuifuAdapter(this, list);
		listView.setAdapter(adapter);
		
	}



	
	private void initView() {
		// 实例化
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		listView = (ListView) findViewById(R.id.yishenghuifu);
		// listView is looked up just before this call, so jiexi has a target when the handler
		// fires.
		jiazai();
		// 给左边按钮设置图片
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setImageResource(R.drawable.fenxiang);
		// Title的文字
		tv_center.setText("疾病日记");

		// 注册时间监听
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);

		nameText = (TextView) findViewById(R.id.name);
		dateText = (TextView) findViewById(R.id.xieri);
		contentText = (TextView) findViewById(R.id.neirong11);
		titleText = (TextView) findViewById(R.id.biao);
		nameText.setText(name);
		dateText.setText(rijiTiao.getSendDate());
		contentText.setText(rijiTiao.getContents());
		titleText.setText(rijiTiao.getTitle());	
	}
	 //子线程用来加载数据
    private void jiazai() {
    	  new Thread(){
  			public void run() {
  				super.run();
  				/****网络请求********/
  			
  				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
  				// For example, an entry with id 42 is sent as noteId=42.
  				nvps.add(new BasicNameValuePair("noteId", String.valueOf(rijiTiao.getId())));
  				try {
  					result=HttpRequest.httprequest(UrlCommon.JBRJ_SELECT_LIST, nvps);
  					
  				} catch (Exception e1) {
  					e1.printStackTrace();
  					handler.sendEmptyMessage(EXCEPYION);
  				}
  				try {
  					// The handler only needs a signal; it reads result itself and decodes it again
  					// in jiexi.
  					JSONObject jsonobject=new JSONObject(result);
  					String code = jsonobject.getString("code");
  					// Any code other than "200" sends ZHUCENOTOK, which the handler ignores, so
  					// the banner and the list stay as they were.
  					if(code.equals("200")){
  						handler.sendEmptyMessage(ZHUCEOK);	
  					}else{
  						handler.sendEmptyMessage(ZHUCENOTOK);
  					}
  				} catch (Exception e) {
  					e.printStackTrace();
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
		case R.id.image_right:
			showShare();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(RijioverActivity.this);
			break;
		case R.id.jiazai:
			jiazai();
			break;

		}
	}
	
	//分享
		private void showShare() {
			// Initialises ShareSDK before OnekeyShare is built; show opens the share panel with
			// the fields set below.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭SSO授权
			oks.disableSSOWhenAuthorize();
			oks.setTitle(getString(R.string.share));
			// titleUrl是标题的网络链接
			oks.setTitleUrl("http://sharesdk.cn");
			// text是分享文本
			oks.setText("我是分享文本");
			// imagePath是图片的本地路径
			oks.setImagePath("/sdcard/test.jpg");// 确保SDcard下面存在此张图片
			// url是分享的链接
			oks.setUrl("http://sharesdk.cn");
			// comment是我对这条分享的评论
			oks.setComment("我是测试评论文本");
			// site是分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://sharesdk.cn");
			oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/05/21/oESpJ78_533x800.jpg");

			// 启动分享GUI
			oks.show(this);
		}
		//handler
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			
				switch (msg.what) {
				
				
				case ZHUCEOK: 
					wifi.setVisibility(View.GONE);
					jiexi(result);
					break;
				case ZHUCENOTOK:
					break;
				case EXCEPYION:
					wifi.setVisibility(View.VISIBLE);
					break;
				default:
					break;	
				}
			}
		};

}
