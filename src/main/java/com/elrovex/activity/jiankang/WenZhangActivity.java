/*
 * Shows one article passed in as JSON, together with its image, and lets a logged-in user mark or
 * unmark it as a favorite. onCreate parses the intent extra into a Dongtai, fills the views, loads
 * the picture from a local file or over the network, and then calls isornot to learn the favorite
 * state. The id field carries that state across threads: zero means not favorited, and any other
 * value is the server's favorite record id, or 1 after shoucang succeeds. Worker threads in
 * isornot, shoucang and quxiao post codes to the handler, which swaps the favorite icon and can
 * chain into quxiao.
 */
package com.elrovex.activity.jiankang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.YishengDongtaiInfo;
import com.elrovex.mainactivity.LoginActivity;
import com.elrovex.publicy.BitmapCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WenZhangActivity extends Activity implements View.OnClickListener {
	GsonBuilder builder;
	Gson gson;
	TextView titleText;
	TextView sourceText, title;
	TextView contentText;
	int id;
	String userId;
	YishengDongtaiInfo.Dongtai dongtai;
	ImageView image_left;
	RelativeLayout wifi;
	/**
	 * Login name, refreshed in onResume. When it is empty, favorite clicks open LoginActivity
	 * instead.
	 */
	String usernumber;
	Bitmap bitmap;
	TextView shezhi, rjia;
	String result, resultisornot, resultquxiao;
	ImageView image, shareIcon, favoriteIcon;
	ImageLoader imageLoader;
	/**
	 * While true, a favorite reported by isornot only updates the icon. Once false, the next such
	 * report triggers quxiao instead. Reload sets it back to true.
	 */
	boolean isfirst = true;
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;
	static final int ZHUCEOKK = 113;
	static final int ZHUCCEOK = 114;
	/**
	 * Posted when any request throws. The handler shows the network overlay, whose reload button
	 * reruns isornot.
	 */
	private static final int EXCEPYION = 0xB5;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				isfirst = false;
				favoriteIcon.setImageResource(R.drawable.shoucangyi);
				break;
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				Toast toast = Toast.makeText(WenZhangActivity.this, "收藏失败",
						Toast.LENGTH_SHORT);
				toast.show();
				break;
			// Example: the screen opens on a favorited article, so isfirst is true and only the
			// icon changes. A later icon tap reruns isornot, isfirst is now false, and this branch
			// calls quxiao to remove the favorite.
			case ZHUCEOKK:
				wifi.setVisibility(View.GONE);
				if (isfirst) {
					favoriteIcon.setImageResource(R.drawable.shoucangyi);
					isfirst = false;
				}else {
					quxiao();
				}
				break;
			case ZHUCCEOK:
				wifi.setVisibility(View.GONE);
				favoriteIcon.setImageResource(R.drawable.shoucangwei);
				break;
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenzhangxiangqing);
		builder = new GsonBuilder();
		gson = builder.create();
		String dongtaiJson = getIntent().getStringExtra("gson");
		dongtai = gson.fromJson(dongtaiJson,
				YishengDongtaiInfo.Dongtai.class);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		//把控件添加点击事件
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		// 请求到用户id
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("id", "");
		// 通过控件id,获取xml前面的控件
		titleText = (TextView) findViewById(R.id.biaoyi);
		sourceText = (TextView) findViewById(R.id.laiyuan);
		contentText = (TextView) findViewById(R.id.zhengwen);
		// 吧详情界面的名字设置自的与xml文档的一致
		titleText.setText(dongtai.getTitle() + "");
		sourceText.setText(dongtai.getSendDate());
		contentText.setText(dongtai.getContents() + "\n\n");

		title = (TextView) findViewById(R.id.title_text);
		title.setText("动态详情");
		image_left = (ImageView) findViewById(R.id.image_left);
		image_left.setImageResource(R.drawable.fanhui);
		image_left.setOnClickListener(this);
		image = (ImageView) findViewById(R.id.image);
		shareIcon = (ImageView) findViewById(R.id.image_right1);
		favoriteIcon = (ImageView) findViewById(R.id.image_right);
		shareIcon.setVisibility(View.GONE);
		favoriteIcon.setOnClickListener(this);
		shareIcon.setOnClickListener(this);

		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
				new BitmapCache());
		// 判断是否image的数据是否未空
		// 如果有数据的话就发送图片，如果没用数据的话，就隐藏image
		if (dongtai.getDialogpic() != null
				&& !dongtai.getDialogpic().equals("")
				&& !dongtai.getDialogpic().equals("null")) {
			// Only the last path segment names the cached file, so "a/b/c.jpg" is stored and
			// looked up as "c.jpg".
			String[] paths = dongtai.getDialogpic().split("\\/");
			String name = paths[paths.length - 1];

			if (SaveImage.fileIsExists(name)) {
				bitmap = SaveImage.getDiskBitmap(name);
				image.setImageBitmap(bitmap);
			} else {
				// On a cache miss the file is saved for next time, and Volley loads it into the
				// view with the same placeholder for loading and error.
				SaveImage.save(UrlCommon.BASEURL + dongtai.getDialogpic(),
						name);
				ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
						image, R.drawable.morentupian, R.drawable.morentupian);
				imageLoader.get(
						UrlCommon.BASEURL + dongtai.getDialogpic(),
						imageListener);
			}
		} else {
			image.setVisibility(View.GONE);
		}
		isornot();
	}

	private void quxiao() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// Sends the favorite record id that isornot stored, not the article id.
				nvps.add(new BasicNameValuePair("id", String.valueOf(id)));
				try {
					resultquxiao = HttpRequest.httprequest(
							UrlCommon.QIUXIAOSHOUCANG, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(resultquxiao);
					String code = jsonObject.getString("code");
					// Only a "200" code clears id and switches to the unfavorited icon. Other
					// codes leave both unchanged.
					if (code.equals("200")) {
						id = 0;
						handler.sendEmptyMessage(ZHUCCEOK);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void isornot() {
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("artId", dongtai.getId() + ""));
				// shoucang sends the same typeId 0, so both calls refer to the same kind of item.
				nvps.add(new BasicNameValuePair("typeId" ,0+""));
				try {
					resultisornot = HttpRequest.httprequest(
							UrlCommon.PANDUANSHIFOU, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(resultisornot);
					String code = jsonObject.getString("code");
					String dataString = jsonObject.getString("data");
					JSONObject dataObject = new JSONObject(dataString);
					// id为0表示未收藏
					id = dataObject.getInt("id");
					// A zero id posts nothing, so the icon is left as it is.
					if (id != 0) {
						handler.sendEmptyMessage(ZHUCEOKK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.image_right:
			// Without a stored login name the click opens LoginActivity. onResume reloads the name
			// and user id when the user returns.
			if (usernumber != null && !usernumber.equals("")) {
				// When id is 0 the favorite is added. Otherwise isornot rechecks the state, and
				// when isfirst is false its handler path removes the favorite.
				if (id == 0) {
					shoucang();
				} else if (id != 0) {
					isornot();
				}

			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.image_right1:
			showShare();
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		case R.id.jiazai:
			// Resetting isfirst makes a favorite found by this recheck only refresh the icon
			// instead of removing it.
			isfirst = true;
			isornot();
			break;
		default:
			break;
		}
	}

	private void shoucang() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("artId", String
						.valueOf(dongtai.getId())));
				nvps.add(new BasicNameValuePair("typeId","0"));
				try {
					result = HttpRequest.httprequest(UrlCommon.TIANJIASHOUCAANG,
							nvps);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);

					String code = jsonObject.getString("code");
					int data = jsonObject.getInt("data");
					// Success needs both code "200" and data equal to 1. Setting id to 1 only
					// marks the state as nonzero. The next click goes through isornot, which
					// replaces it with the server's record id before quxiao uses it. Only JSON
					// errors are caught here.
					if (code.equals("200") && data == 1) {
						id = 1;

						handler.sendEmptyMessage(ZHUCEOK);
					} else {
						handler.sendEmptyMessage(ZHUCENOTOK);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void showShare() {
		// The share SDK is initialized on every call, before the one-key share dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(dongtai.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.baidu.com");
		// text是分享文本
		oks.setText(dongtai.getContents());
		// url是分享的链接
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
		usernumber = getSharedPreferences("test", Context.MODE_PRIVATE)
				.getString("name", "");
		userId = getSharedPreferences("test", Context.MODE_PRIVATE).getString("id", "");
	}
}
