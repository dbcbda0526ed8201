/*
 * Shows a QR code for the signed-in user or a chosen family member, valid for a 300-second
 * countdown after which the screen closes. onCreate reads the phone ("name"), id, familyId,
 * nickname, birthday and gender from the "test" preferences. It takes an age from the birth year
 * and builds the image with createQRImage. The payload combines the url argument with the static
 * fields userId, familyId, age and gender, so these must be set before each call. Picking a member
 * in TianjiaActivity replaces those fields, redraws the code and restarts the countdown.
 */
package com.elrovex.mainactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.elrovex.activity.jiankang.TianjiaActivity;
import com.elrovex.clinic.R;
import com.elrovex.info.ChenglieInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class ErweimaActivity extends Activity implements View.OnClickListener {
	ImageView imageView;
	ImageView iv_left,iv_right;
	TextView tv_center;
	RelativeLayout addMemberRow;
	/**
	 * Static so that the static createQRImage can read it; the same holds for gender, familyId and
	 * age.
	 */
	static String  userId;
	/**
	 * Seconds left before the screen closes; 300 gives five minutes.
	 */
	int daojishi = 300;
	String usenumber,phone,nicname;
	TextView name;
	static String  gender;
	TextView textView;
	static final int DAOJISHI = 111;
	 String url;
	 Gson gson;
	 String huanzhename;
	 static String familyId;
	 static int age;
	 ChenglieInfo.Cheng cheng;
	 String id;
	/**
	 * Each tick lowers daojishi by one and queues the next tick through showCountdown. Reaching 0
	 * finishes the activity and queues no further tick.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DAOJISHI:
				daojishi--;
				if(daojishi == 0){
					finish();
					break;
				}
				showCountdown();
				break;

			default:
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erwei_ma);
		SharedPreferences sharedPreferences=getSharedPreferences("test", Context.MODE_PRIVATE);
		usenumber = sharedPreferences.getString("name", "");
		userId = sharedPreferences.getString("id", "");
		familyId = sharedPreferences.getString("familyId", "");
		nicname = sharedPreferences.getString("nicname", "");
		String birString = sharedPreferences.getString("bir", "");
		// Only the years count, so a birthday later in the year still adds a full year. With no
		// stored birthday, age keeps its earlier static value, 0 at first.
		if (!birString.equals("")) {
			String birthYearText=birString.split("-")[0];
			int  birthYear = Integer.valueOf(birthYearText);
			Date date = new Date();
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String today = sdf.format(date);
			String thisYearText =today.split("-")[0];
			int  thisYear = Integer.valueOf(thisYearText);
			age = thisYear - birthYear;
		}
		gender = sharedPreferences.getString("gen", "");
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson=gsonBuilder.create();
		
		
		 textView = (TextView) findViewById(R.id.daojishi);
		 name = (TextView) findViewById(R.id.qingxua);
		imageView = (ImageView) findViewById(R.id.imageView1);
		
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_center.setText("二维码");
		addMemberRow = (RelativeLayout) findViewById(R.id.xuanla);
		
		iv_left.setOnClickListener(ErweimaActivity.this);
		addMemberRow.setOnClickListener(ErweimaActivity.this);
		
		// The label is the nickname, or "自己" when there is none. url is phone + "+" + nickname, or
		// phone + "+" + phone, e.g. phone "p" with no nickname gives "p+p".
		if (!nicname.equals("") && nicname != null) {
			name.setText(nicname);
			url = usenumber + "+" +nicname ;
		}else{
			url = usenumber + "+" +usenumber;
			name.setText("自己");
		}		
		
		
		
		Bitmap bitmap = createQRImage(url, 400, 400); //返回的是一个Bitmap
		imageView.setImageBitmap(bitmap);
		
			
		showCountdown();
	}	
	
		/**
		 * Shows daojishi as minutes and padded seconds, so 125 reads 02分05秒. Each call queues one
		 * more tick a second later, so callers must not leave an older tick pending.
		 */
		private void showCountdown() {
		int fen = daojishi/60;
		int miao = daojishi % 60;
		String miaoshu;
		if(miao < 10){
			miaoshu = "0"+miao;
		}else{
			miaoshu = String.valueOf(miao);
		}
		textView.setText("二维码将在0"+fen+"分"+miaoshu+"秒后失效");
		handler.sendEmptyMessageDelayed(DAOJISHI, 1000);
	}
		/**
		 * Returns null for a null or empty url, or when encoding throws. Otherwise it encodes
		 * userId, url, the current time to the second, familyId, age and gender, joined by "+", as
		 * UTF-8 into a width×height bitmap with black and white modules.
		 */
		public static Bitmap createQRImage(String url, final int width, final int height){
			Bitmap bitmap = null;
			 try{ 
				 //判断URL合法性 
				 if (url == null || "".equals(url) 
						 || url.length() < 1){ 

					 return null; 
				 } 
				 // 时间 
				 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				 String time = df.format(System.currentTimeMillis()); 
				 Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>(); 
				 hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				 // An empty gender becomes "男", and that value is written back into the static
				 // field.
				 if (gender == null || gender.equals("")) {
					 gender = "男";
				}
				 String erweima = userId + "+" +url + "+" + time + "+" + familyId + "+" + age + "+" + gender;
				 //图像数据转换，使用了矩阵转换 
				 BitMatrix bitMatrix = new QRCodeWriter().encode(erweima,BarcodeFormat.QR_CODE, width, height, hints); 
				 int[] pixels = new int[width * height]; 
				 //下面这里按照二维码的算法，逐个生成二维码的图片， 
				 //两个for循环是图片横列扫描的结果 
				 for (int y = 0; y < height; y++){ 
					 for (int x = 0; x < width; x++){ 
						 if (bitMatrix.get(x, y)){ 
							 pixels[y * width + x] = Color.BLACK; 
						 } else { 
							 pixels[y * width + x] = Color.WHITE; 
						 } 
					 } 
				 } 
				 // 生成二维码图片的格式，使用ARGB_8888 
				 bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
				 bitmap.setPixels(pixels, 0, width, 0, 0, width, height); 
			 } catch (WriterException e){ 
				 e.printStackTrace(); 
			 } 
			 return bitmap; 
		}

		/**
		 * Reloads phone, id and nickname every time the screen starts; the image is not redrawn
		 * here, so new values reach it only at the next createQRImage call.
		 */
		@Override
		protected void onStart() {
			super.onStart();
			SharedPreferences sharedPreferences=getSharedPreferences("test", Context.MODE_PRIVATE);
			usenumber = sharedPreferences.getString("name", "");
			userId = sharedPreferences.getString("id", "");

			nicname = sharedPreferences.getString("nicname", "");
		}

		/** Drops the pending tick, so a screen left before the end queues no more. */
		@Override
		protected void onDestroy() {
			handler.removeMessages(DAOJISHI);
			super.onDestroy();
		}

		public void onClick(View v) {
			switch (v.getId()) {
		
			case R.id.image_left:
				finish();
				break;
			case R.id.xuanla:
				// Request code 7; the reply's "cheng" extra holds the chosen member as JSON.
				Intent intent = new Intent(ErweimaActivity.this, TianjiaActivity.class);
				intent.putExtra("yu", 7);
				startActivityForResult(intent, 7);
				break;
			default:
				break;
			}
			
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(data != null){	
				cheng = gson.fromJson(data.getStringExtra("cheng"), ChenglieInfo.Cheng.class);
				name.setText(cheng.getName());
				familyId = String.valueOf(cheng.getId());
				userId = String.valueOf(cheng.getUserId());
				huanzhename = cheng.getName().toString();
				// A member named "自己" is encoded with the user's nickname, or with the phone when
				// there is no nickname.
				if (huanzhename.equals("自己")) {
					if (!nicname.equals("") && nicname != null) {
						huanzhename = nicname;
					}else{
						huanzhename = usenumber;
					}
				}
				// The first "-" part of getAge is used as the birth year; when it is null, age
				// keeps the previous member's value.
				if(cheng.getAge() != null){
					String birthYearText=cheng.getAge().split("-")[0];
					int  birthYear = Integer.valueOf(birthYearText);
					Date date = new Date();
					DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String today = sdf.format(date);
					String thisYearText =today.split("-")[0];
					int  thisYear = Integer.valueOf(thisYearText);
					age = thisYear - birthYear;
				}
				if(cheng.getGender() == 0){
					gender = "男";
				}else if (cheng.getGender() == 1){
					gender = "女";
				}
				phone = usenumber;
				daojishi = 300;
				// Drops the pending tick before showCountdown queues a new one, so only one tick
				// stays pending and the countdown does not speed up.
				handler.removeMessages(DAOJISHI);
				showCountdown();
				url = phone + "+" +huanzhename;
				Bitmap bitmap = createQRImage(url, 400, 400); //返回的是一个Bitmap
				imageView.setImageBitmap(bitmap);
				
				
			}		
			
		}
}
