/*
 * Shows one article or activity item, passed in as JSON in the "json" extra, and lets a logged-in
 * user add it to or remove it from favourites. onCreate fills the views, loads the title picture
 * and starts isornot, which asks the server whether the item is already a favourite. shoucang adds
 * a favourite and quxiao removes one, each on its own background thread. Those threads report back
 * only through handler messages, and the handler redraws the icon, shows the retry layout on
 * network errors, or chains into quxiao. favId and isfirst carry state between these steps; favId
 * is nonzero while the item is known to be a favourite.
 */
package com.elrovex.activity.jiankang;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.HuodongInfo;
import com.elrovex.mainactivity.LoginActivity;
import com.elrovex.publicy.BitmapCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WenzhangneiActivity extends Activity implements View.OnClickListener {

	HuodongInfo.Hongdong huodong;

	Gson gson;
	GsonBuilder builder;
	ImageView favoriteView;
	ImageView shareView;
	ImageView backImage;
	TextView title,articleTitle,sourceText,contentText;
	ImageLoader imageLoader;
	ImageView picImage;
	int typeId;
	int favId;
	String userName,userId;
	String isFavResult,cancelResult,result;
	/**
	 * Network failure code for all three requests; the handler then shows wifiLayout with its
	 * settings and reload links.
	 */
	private static final int EXCEPYION=181;
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
	/**
	 * Sent by isornot when the server reports an existing favourite; isfirst decides whether it
	 * only marks the icon or removes the favourite.
	 */
	static final int ZHUCEOKK = 113;
	static final int ZHUCCEOK = 114;
	RelativeLayout wifiLayout;
	TextView settingsText,reloadText;
	/**
	 * True until the first favourite status has been shown; while true, a ZHUCEOKK only updates
	 * the icon, and afterwards it means the user tapped to remove and triggers quxiao.
	 */
	boolean isfirst=true;
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EXCEPYION:
				
				wifiLayout.setVisibility(View.VISIBLE);
				break;
				
			case ZHUCEOK:
				wifiLayout.setVisibility(View.GONE);
				isfirst=false;
				favoriteView.setImageResource(R.drawable.shoucangyi);
				break;
			case ZHUCENOTOK:
				wifiLayout.setVisibility(View.GONE);
				Toast.makeText(WenzhangneiActivity.this, "收藏失败", Toast.LENGTH_SHORT)
				.show();
				break;
			case ZHUCEOKK:
				wifiLayout.setVisibility(View.GONE);
				// Example: on opening, the query finds id 37, so the icon is set and isfirst
				// becomes false; a later tap re-queries, gets 37 again and, with isfirst now
				// false, cancels.
				if(isfirst){
					favoriteView.setImageResource(R.drawable.shoucangyi);
					isfirst=false;
				}else{
					quxiao();
				}
				
				break;
			case ZHUCCEOK:
				wifiLayout.setVisibility(View.GONE);
				favoriteView.setImageResource(R.drawable.shoucangwei);
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenzhangxiangqing);
		
		wifiLayout=(RelativeLayout)findViewById(R.id.relatwifi);
		settingsText=(TextView)findViewById(R.id.shezhi);
		reloadText=(TextView)findViewById(R.id.jiazai);
		settingsText.setOnClickListener(this);
		reloadText.setOnClickListener(this);
		imageLoader = new ImageLoader(
				ExampleApplication.getHttpQueue(), new BitmapCache());

		builder = new GsonBuilder();
		gson = builder.create();
		
	
		String huodongJson = getIntent().getStringExtra("json");
		huodong = gson.fromJson(huodongJson, HuodongInfo.Hongdong.class);
		picImage = (ImageView) findViewById(R.id.image);
		userId =  getSharedPreferences("test",
				MODE_PRIVATE).getString("id", "");

		backImage = (ImageView) findViewById(R.id.image_left);
		backImage.setImageResource(R.drawable.fanhui);
		backImage.setOnClickListener(this);
		articleTitle = (TextView) findViewById(R.id.biaoyi);
		sourceText = (TextView) findViewById(R.id.laiyuan);
		contentText = (TextView) findViewById(R.id.zhengwen);

		shareView = (ImageView) findViewById(R.id.image_right1);
		favoriteView = (ImageView) findViewById(R.id.image_right);
		shareView.setVisibility(View.GONE);

		title = (TextView) findViewById(R.id.title_text);
		// A typeId of 0 is kept and any positive value is sent as 1, so 5 becomes 1; a negative
		// value is kept and leaves the title text unchanged.
		typeId=huodong.getTypeId();
		if(huodong.getTypeId()==0){
			title.setText("动态详情");
		}else if(huodong.getTypeId()>0){
			title.setText("咨询文章");
			typeId=1;
		}
		
		
		articleTitle.setText(huodong.getTitle());

		sourceText.setText(huodong.getSendTime());
		contentText.setText(huodong.getContents() + "\n\n");

		isornot();// 判断是否收藏过
		
		// The launcher icon shows while the picture loads and also if loading fails; the item's
		// picture path is appended to the base URL.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(picImage,
				R.drawable.ic_launcher, R.drawable.ic_launcher);

		imageLoader
				.get(UrlCommon.BASEURL + huodong.getTitlePic(),
						listener);
		
		
		favoriteView.setOnClickListener(this);
		shareView.setOnClickListener(this);

	}

	/**
	 * Posts userId, artId and typeId; a nonzero data.id in the reply is stored in favId and sent
	 * as ZHUCEOKK. An id of 0 sends no message, so the icon stays as drawn and an open retry
	 * layout stays visible. Parse errors are only printed.
	 */
	private void isornot() {

		new Thread() {
			public void run() {
				super.run();

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("artId", String.valueOf(huodong.getId())));
				nvps.add(new BasicNameValuePair("typeId", String.valueOf(typeId)));
				try {
					isFavResult = HttpRequest.httprequest(
							UrlCommon.PANDUANSHIFOU, nvps);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(isFavResult);
					String resultString;
					resultString = jsonObject.getString("code");

					String dataString = jsonObject.getString("data");
					JSONObject dataObject = new JSONObject(dataString);
					favId = dataObject.getInt("id");

					if (favId != 0) {// 表示已经收藏
						handler.sendEmptyMessage(ZHUCEOKK);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.image_right:
			// userName is filled only in onResume, which runs after onCreate, so it reflects the
			// stored login.
			if (userName == null || userName.equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// A favourited item is queried again rather than cancelled at once; this puts the
				// server's record id into favId before quxiao sends it, and the resulting ZHUCEOKK
				// cancels because isfirst is already false.
				if (favId==0) {
					shoucang();
				}else if(favId!=0){
					isornot();

				}
			}

			break;
		case R.id.image_right1:
			showShare();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		case R.id.jiazai:
			// Reset so a retried status query only redraws the icon and never cancels a favourite.
			isfirst=true;
			isornot();
			break;

		default:
			break;
		}

	}

	/**
	 * Sends favId as the record id; on code "200" favId returns to 0, so the next tap adds again,
	 * and the icon switches to the unfavourited drawable. Other codes or parse errors change
	 * nothing.
	 */
	private void quxiao() {
		
		new Thread() {

			public void run() {
				super.run();

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();

				nvps.add(new BasicNameValuePair("id", String.valueOf(favId)));
				try {
					cancelResult = HttpRequest.httprequest(
							UrlCommon.QIUXIAOSHOUCANG, nvps);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;

				}
				try {
					JSONObject jsonObject = new JSONObject(cancelResult);
					String resultString = jsonObject.getString("code");
					if (resultString.equals("200")) {// 表示成功取消收藏
						favId = 0;
						handler.sendEmptyMessage(ZHUCCEOK);

					} 

				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
		
	}

	// 添加收藏
	private void shoucang() {

		new Thread() {
			public void run() {
				super.run();

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();

				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("artId", String.valueOf(huodong.getId())));
				nvps.add(new BasicNameValuePair("typeId", String.valueOf(typeId)));
				try {
					result = HttpRequest.httprequest(
							UrlCommon.TIANJIASHOUCAANG, nvps);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					String resultString = jsonObject.getString("code");
					int data=jsonObject.getInt("data");
					// Both code "200" and data 1 are needed; any other combination sends
					// ZHUCENOTOK, while an unparseable reply sends nothing.
					if (resultString.equals("200")&&data==1) {// 表示成功收藏
						// Stores 1, not the server's record id; it only marks the item as
						// favourited so the next tap goes through isornot, which fetches the real
						// id.
						favId = 1;
						handler.sendEmptyMessage(ZHUCEOK);

					} else {
						handler.sendEmptyMessage(ZHUCENOTOK);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();

	}

	// 分享到其他平台
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(huodong.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.baidu.com");
		// text是分享文本
		oks.setText(huodong.getContents());
		// url链接
		oks.setUrl("http://www.baidu.com");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.baidu.com");
		// 启动分享GUI
		oks.show(this);
	}
	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences pre = getSharedPreferences("test",
				MODE_PRIVATE);
		// Read on every resume, so the login check in onClick and the favourite requests see a
		// login finished in LoginActivity.
		userName = pre.getString("name", "");
		userId = pre.getString("id", "");
	}
}
