/*
 * Lets the signed-in user edit their profile. The user JSON from the launching Intent fills the
 * nickname, gender, birthday, address and avatar views, and each row changes its value in a dialog
 * or in a child activity whose result comes back through onActivityResult. Two worker threads talk
 * to the server: jiazai fetches the avatar list from UrlCommon.XUANZE, and the save button posts
 * the edited fields to UrlCommon.UPDATE. Both threads report only through handler, which hides or
 * shows the wifi bar, parses the avatar list, or stores the saved fields in the "test" preferences
 * and closes the screen. listtou must be filled before an avatar choice returns, because request
 * code 1 indexes into it.
 */
package com.elrovex.mainactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.TouxiangInfo;
import com.elrovex.info.UsersInfo;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditdataActivity extends Activity implements View.OnClickListener{
	/**
	 * Parsed from the "json" extra in onCreate and never reassigned; it only seeds the views,
	 * which then hold the edited values.
	 */
	UsersInfo.Userinfo userinfo;
	private TextView nicknameText;
	TextView genderTextView,birthdayTextView;
	private TextView addressTextView;
	private ImageView title_Left_ImageView;
	private TextView title_RightTextView,title_TextView;
	RelativeLayout avatarRow,nicknameRow,genderRow,birthdayRow,addressRow
	,wifi;
	/**
	 * Buttons on the wifi bar: shezhi calls HttpRequest.intentwifi and rjia runs jiazai again.
	 */
	TextView shezhi,rjia;

	String birthdayValue;
	/**
	 * Birthday in yyyy-MM-dd form, as sent on save and stored under "bir"; birthdayValue holds the
	 * displayed 年/月/日 form and is not sent. It stays null until a birthday is loaded or picked.
	 */
	String riqi;

	String addressValue;
	CircleImageView touxiang ;
	String nicknameValue;
	/**
	 * Set at save time from the gender text: 0 for "男", 1 for "女"; any other text keeps the
	 * previous value, 0 at first.
	 */
	int gender;
	String genderValue;
	/**
	 * Raw avatar-list response, written by the jiazai thread and read on the UI thread when parsed
	 * and when passed to ChoiseTouActivity.
	 */
	String result;
	 Gson gson;
	 TouxiangInfo touxiangInfo;
	 List<TouxiangInfo.Touxiang> listtou;
	 Bitmap bitmap;
	 ImageLoader imageLoader;
	 /**
	  * Avatar id sent on save; it starts from userinfo and is replaced when an avatar is picked.
	  */
	 int avId;
	 private String id;
	 private Button imageView2;
	 /**
	  * Codes the worker threads send to handler: ZHUCEOK and ZHUCENOTOK answer a save, ZHUCENOTOKK
	  * a list load with code "200", and EXCEPYION a request that threw.
	  */
	 static final int ZHUCEOK=111;
	 static final int ZHUCENOTOK=112;
	 static final int ZHUCENOTOKK=113;
	 private static final int EXCEPYION = 181;
	 /**
	  * Created during construction on the UI thread, so its cases run on that thread's looper and
	  * may touch views.
	  */
	 @SuppressLint("HandlerLeak") Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ZHUCEOK:
					wifi.setVisibility(View.GONE);
					// jizhu runs before finish so the saved nickname, birthday and gender reach
					// the preferences that ErweimaActivity reads.
					jizhu();
					finish();
					break;
				case ZHUCENOTOK:
					wifi.setVisibility(View.GONE);
					break;
				case ZHUCENOTOKK:
					wifi.setVisibility(View.GONE);
					// listtou is set only here, so only after a response with code "200".
					jiexitouxiang(result);
					break;
				case EXCEPYION:
					wifi.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
	    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_data);
		wifi=(RelativeLayout) findViewById(R.id.relatwifi);
		shezhi=(TextView) findViewById(R.id.shezhi);
		rjia=(TextView) findViewById(R.id.jiazai);
		
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		
		
		
		SharedPreferences sharedPreferences=getSharedPreferences("test", Context.MODE_PRIVATE);
		// Sent as "id" on save; an empty string if nothing was stored.
		id = sharedPreferences.getString("id", "");
		sharedPreferences.getString("name", "");
		GsonBuilder gsonBuilder=new GsonBuilder();
		gson=gsonBuilder.create();
		Intent intent = getIntent();
		String json = intent.getStringExtra("json");
		userinfo = gson.fromJson(json, UsersInfo.Userinfo.class);
		
		 imageLoader=new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
		avId = Integer.valueOf(userinfo.getAvtarId());
		// 初始化标题
		initTitle();
		// 初始化视图
		initview();
		
		// Starts the list fetch at creation so the list can arrive before the avatar row is
		// tapped.
		jiazai();
	}
	 /**
	  * Replaces touxiangInfo and listtou with the list parsed from the given response.
	  */
	 protected void jiexitouxiang(String result) {
		 touxiangInfo = gson.fromJson(result, TouxiangInfo.class);
		 listtou = touxiangInfo.getData();
	}
	/**
	 * Runs the request on a new thread. A thrown request shows the wifi bar, code "200" posts
	 * ZHUCENOTOKK, and any other code posts nothing.
	 */
	private void jiazai() {
			new Thread(){
				public void run() {
					super.run();
					try {
						result=HttpRequest.httprequest(UrlCommon.XUANZE, null);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
					}
					try {
					// The JSON is read here only for "code"; the full text stays in result for
					// jiexitouxiang.
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCENOTOKK);
					} 
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}.start();
		}
	 
	 /**
	  * Stores the values the save thread captured under "nicname", "bir" and "gen"; commit writes
	  * them synchronously, and address and avatar are not stored.
	  */
	 protected void jizhu() {
		 SharedPreferences mySharedPreferences= getSharedPreferences("test",Context.MODE_PRIVATE); 
		 SharedPreferences.Editor editor = mySharedPreferences.edit();
		 editor.putString("nicname",nicknameValue);
	     editor.putString("bir", riqi);
	     editor.putString("gen", genderValue);
	     editor.commit();
	}
	 private void initview() {
		avatarRow = (RelativeLayout) findViewById(R.id.relative1);
		nicknameRow = (RelativeLayout) findViewById(R.id.relative2);
		birthdayRow = (RelativeLayout) findViewById(R.id.relative3);
		genderRow = (RelativeLayout) findViewById(R.id.relative4);
		addressRow = (RelativeLayout) findViewById(R.id.relative5);

		nicknameText = (TextView) findViewById(R.id.text_nicheng);
		genderTextView = (TextView) findViewById(R.id.text_gender);
		birthdayTextView = (TextView) findViewById(R.id.text_ages);
		addressTextView = (TextView) findViewById(R.id.text_address);

		// 数据
		nicknameText.setText(userinfo.getNickName());
		touxiang = (CircleImageView) findViewById(R.id.touxiang);
		avatarRow.setOnClickListener(this);
		// A gender other than 0 or 1 leaves the layout's own text in place.
		if(userinfo.getGender()==1){
			genderTextView.setText("女");
		}else if(userinfo.getGender()==0){
			genderTextView.setText("男");
		}
		if(userinfo.getBirthDay() != null && !userinfo.getBirthDay().equals("")){
			riqi = userinfo.getBirthDay();
			// Expects yyyy-MM-dd, so "1990-05-12" is shown as 1990年05月12日.
			String[] dates = riqi.split("-");
			birthdayTextView.setText(dates[0]+"年"+dates[1]+"月"+dates[2]+"日");
		}
		if(userinfo.getLocation() != null && !userinfo.getLocation().equals("")){
			addressTextView.setText(userinfo.getLocation());
		}else {
			addressTextView.setText("");
		}
		genderRow.setOnClickListener(new View.OnClickListener() {

			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				//创建dialog消息提醒
				android.app.AlertDialog.Builder builder =new android.app.AlertDialog.Builder(EditdataActivity.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("选择性别");//设置标题
				final String[] genders  = new String[]{"男","女"};
				// which is 0 or 1 and indexes genders, giving the exact text that the save step
				// maps back to 0 or 1.
				builder.setItems(genders, new DialogInterface.OnClickListener() {
					
					                                                                            //which就是选择的位置
					public void onClick(DialogInterface dialog, int which) {
						genderTextView.setText(genders[which]);
						
					}
				});
				builder.show();
			}
		});
		
		
		if(userinfo.getAvatar() != null){
			// The last path segment is the disk-cache key, so "a/b/c.png" gives "c.png".
			String[] split = userinfo.getAvatar().split("\\/");
			String name=split[split.length-1];
			if (SaveImage.fileIsExists(name)) {
				// 已经保存过
				bitmap = SaveImage.getDiskBitmap(name);
				touxiang.setImageBitmap(bitmap);
			}else{
				// On a cache miss the image is both saved by SaveImage and loaded through Volley
				// into touxiang, with morentouxiang shown while loading and on error.
				SaveImage.save(UrlCommon.BASEURL + userinfo.getAvatar(), name);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(touxiang, R.drawable.morentouxiang, R.drawable.morentouxiang);
				imageLoader.get(UrlCommon.BASEURL + userinfo.getAvatar(), listener);
			}
			
			
		}else{
			touxiang.setImageResource(R.drawable.morentouxiang);
		}
		
		
		// Shared by every picker. Each dialog opens at year 1990 with calendar's month and day,
		// which start as today's and then follow the last pick.
		final Calendar calendar = Calendar.getInstance();
		birthdayRow.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				  DatePickerDialog datePicker;
				  final DatePickerDialog.OnDateSetListener onDateSetListener=new
				  DatePickerDialog.OnDateSetListener() {
				  @Override
				  public void onDateSet(DatePicker view, int year, int
				  monthOfYear, int dayOfMonth) { 
					  calendar.set(Calendar.YEAR,year);
					  calendar.set(Calendar.MONTH,monthOfYear);
					  calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				      // monthOfYear is zero-based like Calendar.MONTH, and MM pads it, so picking
				      // May (4) gives "1990-05-07", which splits into three parts.
				      SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
				      riqi= sf.format(calendar.getTime());
				      String[] dates = riqi.split("-");
				      birthdayTextView.setText(dates[0]+"年"+dates[1]+"月"+dates[2]+"日");
				  }
				 }; 
				 datePicker=new DatePickerDialog(EditdataActivity.this,android.app.AlertDialog.THEME_HOLO_LIGHT,
				 onDateSetListener, 1990,
				 calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)); datePicker.show();

			}
			
		});
		
		nicknameRow.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditdataActivity.this, EditActivity.class);
				intent.putExtra("name", userinfo.getNickName());
				// Request code 2: EditActivity's reply carries the new nickname in "data".
				startActivityForResult(intent , 2);
			}
			
		});

		
		addressRow.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Passes the current text rather than userinfo's location, so a second edit starts
				// from the first edit's result; request code 3 returns "address".
				String address = addressTextView.getText().toString();
				Intent intent = new Intent(EditdataActivity.this, EditAddressActivity.class);
				intent.putExtra("name", address);
				startActivityForResult(intent , 3);
			}
			
		});
	}

	private void initTitle() {
		title_Left_ImageView = (ImageView) findViewById(R.id.image_left);
		title_RightTextView = (TextView) findViewById(R.id.image_right);
		title_TextView = (TextView) findViewById(R.id.title_text);
		title_Left_ImageView.setImageResource(R.drawable.fanhui);
		title_RightTextView.setText("保存");
		title_TextView.setText("编辑资料");
		title_Left_ImageView.setOnClickListener(this);
		title_RightTextView.setOnClickListener(this);
	}

	protected void onPause() {
		super.onPause();
	
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			
			finish();
			break;
		case R.id.image_right:
			
			 new Thread(){
				public void run() {
					super.run();
					
					// Captures the view texts into fields, so jizhu can store the same values
					// after the server accepts them.
					nicknameValue = nicknameText.getText().toString();
					genderValue = genderTextView.getText().toString();
					birthdayValue = birthdayTextView.getText().toString();
					addressValue = addressTextView.getText().toString();
					if(genderValue.equals("男")){
						gender =0;
					}else if(genderValue.equals("女")){
						gender =1;
					}
					String response=null;
					List<NameValuePair>  nvps=new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("id", id));
					nvps.add(new BasicNameValuePair("nickName", nicknameValue));
					nvps.add(new BasicNameValuePair("avId", String.valueOf(avId)));
					nvps.add(new BasicNameValuePair("gender", String.valueOf(gender)));
					// Sends riqi in yyyy-MM-dd form, not the displayed text.
					nvps.add(new BasicNameValuePair("birthDay", riqi));
					nvps.add(new BasicNameValuePair("address", addressValue));
					
					try {
						response = HttpRequest.httprequest(UrlCommon.UPDATE, nvps);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
					}
					try {
					JSONObject json = new JSONObject(response);
					String code = json.getString("code");
					// Code "200" stores the fields and closes the screen; any other code keeps the
					// screen open with the wifi bar hidden.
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
			
			break;
		case R.id.shezhi:
			HttpRequest.intentwifi(EditdataActivity.this);
			break;
			
		case R.id.jiazai:
			jiazai();
			
			break;
		case R.id.relative1:
			// Hands the raw avatar-list response to the chooser under request code 1.
			Intent intent= new Intent(EditdataActivity.this,ChoiseTouActivity.class);
			intent.putExtra("result", result);
			startActivityForResult(intent, 1);
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent is ignored, whatever the result code.
		if(data != null){
			if (requestCode == 1){
				int id = data.getIntExtra("id", 0);
				int num = data.getIntExtra("num", 0);
				avId = id;
				// num indexes listtou, and that entry supplies the avatar id and picture URL; the
				// "id" extra is replaced at once.
				avId = listtou.get(num).getId(); 
				String[] split = listtou.get(num).getPicUrl().split("\\/");
				String name=split[split.length-1];
				// Same disk-cache-or-download path that initview uses for the initial avatar.
				if (SaveImage.fileIsExists(name)) {
					// 已经保存过
					bitmap = SaveImage.getDiskBitmap(name);
					touxiang.setImageBitmap(bitmap);
				}else{
					SaveImage.save(UrlCommon.BASEURL + listtou.get(num).getPicUrl(), name);
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(touxiang, R.drawable.morentouxiang, R.drawable.morentouxiang);
					imageLoader.get(UrlCommon.BASEURL + listtou.get(num).getPicUrl(), listener);
				}
				
				
			}else if (requestCode == 2){
				String name = data.getStringExtra("data");
				nicknameText.setText(name);
			}else if (requestCode == 3){
				String name = data.getStringExtra("address");
				addressTextView.setText(name);
			}
		
	}
	

}
}
