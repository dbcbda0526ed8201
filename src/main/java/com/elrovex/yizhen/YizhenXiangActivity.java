/*
 * Shows a free-clinic screen built from two server requests. At startup a worker thread fetches
 * the clinic list; when the reply's code is "200", the main-thread handler parses it. Open entries
 * (isEnd 0) fill the title and description and each starts a doctor request by its id. Ended
 * entries (isEnd 1) go into a list whose rows open their contents URL in WebviewActivity. A failed
 * request shows the no-network layout, whose reload button repeats the list fetch. The details
 * button opens YizhenActivity when a stored name exists, otherwise LoginActivity.
 */
package com.elrovex.yizhen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.zhenhou.WebviewActivity;
import com.elrovex.adapter.YizhentiaoAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict1;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.YizhenDoctor;
import com.elrovex.info.YizhenInfo;
import com.elrovex.mainactivity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @name 义诊页面
 */
public class YizhenXiangActivity extends Activity implements View.OnClickListener{

	ImageView iv_left;
	ImageView iv_right;
	TextView title;
	TextView textView; 
	
	/**
	 * Raw list response, written by the worker thread in jiazai and read by the handler when
	 * ZHUCEOK arrives.
	 */
	String result;
	String yishengResult;
	ListView listView;
	YizhentiaoAdapter adapter;
	
	TextView text_title;
	TextView text_miaoshu;
	List<YizhenInfo.Yizhen> list;
	/**
	 * Only the entries with isEnd 1; the adapter and the row click listener both index this same
	 * list, so their positions match.
	 */
	List<YizhenInfo.Yizhen> endedList;
	/**
	 * Holds the last open entry found by jiexi.
	 */
	YizhenInfo.Yizhen yizhen;
	
	GsonBuilder builder;
	Gson gson;
	
	TextView text_doctorname;//医生姓名
	RatingBar ratingBar2;//医生星级
	TextView text_xingji;
	TextView text_linchuang;//医生从业时长
	TextView text_suozai;	//医生所在医院
	ImageView doctor_touxiang; //医生头像
	
	/**
	 * Shown on EXCEPYION and hidden again by either success message.
	 */
	RelativeLayout wifi;	//没网络时
	static final int ZHUCEOK=111;
	static final int ZHUCENOTOK=112;//医生信息返回码为200
	
	/**
	 * Stored login name, refreshed in onResume; an empty value sends the details button to
	 * LoginActivity.
	 */
	String usenumber;
	
	private static final int EXCEPYION=181;//异常

	TextView shezhi;
	TextView rjia;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yizhen_xiang);
		
		builder = new GsonBuilder();//gson解析json
		gson = builder.create();
		
		//没网络界面相关
		wifi=(RelativeLayout) findViewById(R.id.relatwifi);
		shezhi =(TextView) findViewById(R.id.shezhi);	//设置
		rjia =(TextView) findViewById(R.id.jiazai);		//重新加载
		shezhi.setOnClickListener(this);//点击设置进行网络切换
		rjia.setOnClickListener(this);
		
		// Starting the fetch before the views below are looked up works because replies are
		// handled on the main thread, which reaches them only after onCreate returns.
		jiazai();
		
		iv_left = (ImageView) findViewById(R.id.image_left);//标题左侧图片 返回
		iv_right = (ImageView) findViewById(R.id.image_right);//标题右侧图片
		title = (TextView) findViewById(R.id.title_text);//标题文字
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setImageResource(R.drawable.fenxiang);
		
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		// The share icon is set but hidden, so the image_right branch of onClick can run only if
		// this view is made visible.
		iv_right.setVisibility(View.GONE);//隐藏
		title.setText("义诊");
		
		doctor_touxiang=(ImageView) findViewById(R.id.doctor_touxiang);//医生头像
		textView = (TextView) findViewById(R.id.yizhenxiang);	//查看义诊详情按钮
		listView = (ListView) findViewById(R.id.yizhen_listview);	//义诊列表
		text_title=(TextView) findViewById(R.id.title);//义诊标题
		text_miaoshu=(TextView) findViewById(R.id.miaoshu);//描述 
		
		text_doctorname=(TextView) findViewById(R.id.text_doctorname);//医生姓名
		text_linchuang=(TextView) findViewById(R.id.text_linchuang);//医生从业时长
		ratingBar2=(RatingBar) findViewById(R.id.ratingBar2);//医生星级
		text_xingji=(TextView) findViewById(R.id.text_xingji);
		text_suozai=(TextView) findViewById(R.id.text_suozai);
		
		textView.setOnClickListener(this);
		
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there. The workers store the response in
	 * result or yishengResult before sending, and each message reads that field.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				jiexi(result);
				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				jiexiyisheng(yishengResult);
				break;
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				break;
				
			default:
				break;
			}
			
		}
		
	};
	
	//解析医生信息
	protected void jiexiyisheng(String yishengResult) {
		
		YizhenDoctor yz=gson.fromJson(yishengResult, YizhenDoctor.class);
		
		// The doctor request's data object supplies every field below: name, years of practice,
		// average score, and honors shown in the hospital slot.
		text_doctorname.setText(yz.getData().getDoctorName());
		text_linchuang.setText("道行"+yz.getData().getWorkTimes()+"年");
		// The same average drives both the star bar and the bracketed score text.
		ratingBar2.setRating(yz.getData().getAvgValue());
		text_xingji.setText("("+yz.getData().getAvgValue()+"分)");
		text_suozai.setText(yz.getData().getHonors());
	
	}

	//解析义诊相关信息
	protected void jiexi(String result) {
		
		YizhenInfo yz = gson.fromJson(result, YizhenInfo.class);
		list=yz.getData();

		// Each open entry overwrites the texts and starts its own doctor request. With two open
		// entries, the texts show the second one and whichever doctor reply arrives last fills the
		// panel.
		for(int i=0;i < list.size() ; i++)
		{
			if(list.get(i).getIsEnd()==0)
			{
				yizhen=list.get(i);
				text_title.setText(yizhen.getTitle().toString()+"");
				// The four leading spaces indent the description's first line.
				text_miaoshu.setText("    "+yizhen.getDescription().toString());
				
				jiazaiyisheng(yizhen.getId());
			
			}
		}
		
		//适配器
		endedList = new ArrayList<YizhenInfo.Yizhen>();
		for(int i=0;i<list.size() ; i++)
		{
			if(list.get(i).getIsEnd()==1)
			{
				endedList.add(list.get(i));
			}
		}
		
		adapter=new YizhentiaoAdapter(this, endedList);
		
		listView.setAdapter(adapter);
		// Runs after setAdapter so the height is measured from the new rows.
		ResolveConflict1.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(YizhenXiangActivity.this, WebviewActivity.class);
				// Example: entries with isEnd 0, 1, 1 give endedList two items, and tapping
				// position 1 opens the third entry's URL.
				intent.putExtra("url", endedList.get(position).getContentsUrl());
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Posts ZHUCENOTOK only when the reply's code is "200"; other codes or unparseable replies
	 * just print a stack trace and leave the doctor panel as it was.
	 */
	private void jiazaiyisheng(final int id) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("id",String.valueOf(id)));
				try {
					// If the request throws, the error view is shown, and yishengResult keeps its
					// earlier value, or null on the first call. Parsing null throws and is caught
					// below.
					yishengResult=HttpRequest.httprequest(UrlCommon.YISHENGJIESHAO, pairs);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				
				try {
					JSONObject json = new JSONObject(yishengResult);
					if(json.getString("code").equals("200"))
					{
						handler.sendEmptyMessage(ZHUCENOTOK);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
			
	}


	/**
	 * Fetches the clinic list without parameters on a new thread each call, so every reload starts
	 * another thread.
	 */
	private void jiazai() {
		new Thread()
		{
			@Override
			public void run() 
			{
				super.run();
				try {
					result=HttpRequest.httprequest(UrlCommon.YIZHEN, null);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				
				try {
					JSONObject json=new JSONObject(result);
					// getString also turns a numeric code 200 into "200", so both forms pass this
					// check.
					if(json.getString("code").equals("200"))
					{
						handler.sendEmptyMessage(ZHUCEOK);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

					
			};
	
		}.start();

	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.image_right:
			showShare();
			break;

		case R.id.shezhi:		//进行网络设置
			HttpRequest.intentwifi(this);
			break;
		case R.id.jiazai:
			// Only the list is fetched again; the doctor data follows from parsing it.
			jiazai();
			break;
		case R.id.yizhenxiang:
			//跳转到查看义诊相关介绍
			if (!(usenumber==null)&&!usenumber.equals("")) {
				Intent intent = new Intent(this, YizhenActivity.class);
				startActivity(intent);
				
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}
		
	}
	
	 private void showShare() {
		 // The SDK is initialised before the share dialog is built and shown.
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		 // title标题
		 oks.setTitle(getString(R.string.share));
		 // titleUrl是标题的网络链接
		 oks.setTitleUrl("http://sharesdk.cn");
		 // text是分享文本
		 oks.setText("我是分享文本");
		 // imagePath是图片的本地路径
		 oks.setImagePath("/sdcard/test.jpg");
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

	@Override
	protected void onResume() {
		super.onResume();
		// The login name is read from the private "test" preferences under key "name", defaulting
		// to an empty string.
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		// Read on every resume, not in onCreate, so a login done in LoginActivity counts as soon
		// as the user returns.
		usenumber=sp.getString("name", "");
	}

	

}
