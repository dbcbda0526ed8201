/*
 * Shows the details of one clinic, passed in as JSON in the "gson" intent extra. onCreate fills
 * the name, visit count, rating, phone, address, main picture and up to eight feature images from
 * that object, then starts three background threads that fetch reviews, doctors and bulletins.
 * Each thread stores its raw response in a field and posts a message code to the main-thread
 * handler, which parses that stored string into its list or views. The reviews and doctors results
 * set the two isOver slots, and the waiting dialog closes once over() finds both set; a failure
 * closes it and shows the retry bar instead.
 */
package com.elrovex.activity.zhaozhensuo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.GonggaoAdapter;
import com.elrovex.adapter.ZhenyiAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict;
import com.elrovex.common.RoutePlanDemo;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.info.YishengDongtaiInfo;
import com.elrovex.info.ZhensuoPingInfo;
import com.elrovex.info.ZhensuosInfo;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.WaitingDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ZhensuoxiangActivity extends Activity implements View.OnClickListener {
	/**
	 * Whether each collapsible section (reviews, doctors, bulletins) is expanded; all start false,
	 * so the first click on a header opens its section.
	 */
	boolean reviewsOpen,doctorsOpen,bulletinsOpen;
	RelativeLayout reviewsHeader,doctorsHeader,bulletinsHeader;
	RelativeLayout kanzhen,reviewsBody,doctorsBody,bulletinsBody;
	ListView listView,bulletinListView;
	LinearLayout ll1,ll2;
	ImageView reviewsArrow,doctorsArrow,bulletinsArrow;
	ImageView iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8;
	/**
	 * This initializer copies the eight fields as they are at construction, when all are null, so
	 * onCreate has to store each found view into its array slot itself.
	 */
	ImageView[] iv={iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8};
	ImageView dingwei;
	ImageView imageView1;
	ImageLoader imageLoader;
	Bitmap bitmap;
	WaitingDialog selectDialog;
	RatingBar bar1;
	SeekBar bar5;
	/**
	 * Raw response bodies written by the loader threads and read by the handler once the matching
	 * message arrives; each is overwritten whenever its loader runs again.
	 */
	String resultgonggao,resultyisheng,resultzhensuoping;
	RelativeLayout wifi;TextView shezhi,rjia;
	ListView zhenping;
	ImageView dian;
	TextView jieshao,zongping,textname,textzongjie,yingyeshijian,dianhuahaoma,
	zhensuodizhi,kanzhe,fenzhong;
	Gson gson; ZhensuosInfo.Zhensuo zhensuo;
	List<Doctorsinfo.DoctorInfo> listdoctors;
	List<YishengDongtaiInfo.Dongtai> listgonggao;
	List<ZhensuoPingInfo.Zhensuoping> list;
	/**
	 * Sent by any loader whose request throws, and by the reviews and doctors loaders also for a
	 * non-"200" or unparsable response; the handler then closes the dialog and shows the retry
	 * bar.
	 */
	private static final int EXCEPYION=181; //网络异常
	/**
	 * Posted by the doctors loader on a "200" response; the handler marks isOver[1] and parses
	 * resultyisheng.
	 */
	protected static final int ZHUCENOTOK=112; //诊所医生信息加载完成
	/**
	 * Posted by the reviews loader on a "200" response; the handler marks isOver[0] and parses
	 * resultzhensuoping.
	 */
	protected static final int ZHUCENOTOKK = 113;
	/**
	 * Posted by the bulletins loader on a "200" response; it does not touch isOver, so the dialog
	 * never waits for bulletins.
	 */
	static final int ZHUCEOK= 111; //有关诊所公告的信息
	ImageView iv_back,iv_right;
	TextView tx_center;
	TextView dianhua;
	/**
	 * Set to the most recently created instance in onCreate and not cleared anywhere in this
	 * class.
	 */
	public static Activity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhengsuoxiangqing);
		instance=this;

		dianhua=(TextView)findViewById(R.id.dianhuahaoma);
		dian=(ImageView)findViewById(R.id.dianhua);
		dian.setOnClickListener(this);
		dianhua.setOnClickListener(this);

		wifi=(RelativeLayout)findViewById(R.id.relatwifi);
		shezhi=(TextView) findViewById(R.id.shezhi);
		rjia=(TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		
		String gsonString=getIntent().getStringExtra("gson");	
		GsonBuilder builder = new GsonBuilder();
	 	gson = builder.create();
		ll1=(LinearLayout) findViewById(R.id.ll1);
		ll2=(LinearLayout) findViewById(R.id.ll2);
		kanzhe=(TextView) findViewById(R.id.text_kanzhen);
		kanzhen=(RelativeLayout) findViewById(R.id.linear1);
		bar5=(SeekBar) findViewById(R.id.RatingBar5);
		fenzhong=(TextView) findViewById(R.id.text_5);
		zhensuo=gson.fromJson(gsonString, ZhensuosInfo.Zhensuo.class);
		yingyeshijian=(TextView) findViewById(R.id.yingyeshijian);
		textname=(TextView) findViewById(R.id.text_name_clinic);
		textname.setText(zhensuo.getClincName());
		textzongjie=(TextView) findViewById(R.id.zongjie);
		textzongjie.setText("已接待"+zhensuo.getTotalVisNum()+"人");
		zongping=(TextView) findViewById(R.id.zhongping);
		// "#.#" keeps at most one decimal and drops a trailing zero, so an average of 4.36 shows
		// as "4.4分" and 4.0 as "4分".
		DecimalFormat df=new DecimalFormat("#.#");
		
		zongping.setText(df.format(zhensuo.getAvgValue())+"分");
		bar1=(RatingBar)findViewById(R.id.ratingBar1);
		bar1.setRating(zhensuo.getAvgValue());
		
		dianhuahaoma=(TextView) findViewById(R.id.dianhuahaoma);
		dianhuahaoma.setText(zhensuo.getTelphone());
		zhensuodizhi=(TextView) findViewById(R.id.zhensuodizhi);
		zhensuodizhi.setText(zhensuo.getAddress());
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		jieshao=(TextView) findViewById(R.id.text_jieshao);
		zhenping=(ListView)findViewById(R.id.zhensuoping_listview);
		
		// 图片加载器, 使用请求队列和内存缓存
	    imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
				new BitmapCache());
		iv1= (ImageView) findViewById(R.id.v1);
		iv2= (ImageView) findViewById(R.id.v2);
		iv3= (ImageView) findViewById(R.id.v3);
		iv4= (ImageView) findViewById(R.id.v4);
		iv5= (ImageView) findViewById(R.id.v5);
		iv6= (ImageView) findViewById(R.id.v6);
		iv7= (ImageView) findViewById(R.id.v7);
		iv8= (ImageView) findViewById(R.id.v8);
		iv[0]=iv1;
		iv[1]=iv2;
		iv[2]=iv3;
		iv[3]=iv4;
		iv[4]=iv5;
		iv[5]=iv6;
		iv[6]=iv7;
		iv[7]=iv8;
		// Entry i of the special list is shown in slot iv[i], and the array has eight slots, so
		// entries past the eighth are not shown. Entries with no image path show the default picture.
		for(int i=0;i<zhensuo.getSpecialList().size()&&i<iv.length;i++){
			if(zhensuo.getSpecialList().get(i).getMomo()!=null){
				// The file name is the last segment after the final slash, so "upload/a/b.jpg"
				// gives "b.jpg"; a path with no slash is used whole.
				String[] paths = zhensuo.getSpecialList().get(i).getMomo().split("\\/");
				String name = paths[paths.length-1];// 截取图片路径的后半部分作为文件名;
				// A file already on disk under that name is read directly; otherwise
				// SaveImage.save gets the full URL and name, and the image is also fetched through
				// the Volley loader with the default picture as placeholder and error image.
				if(SaveImage.fileIsExists(name)){
					bitmap = SaveImage.getDiskBitmap(name);
					iv[i].setImageBitmap(bitmap);
				}else{
				SaveImage.save(UrlCommon.BASEURL+zhensuo.getSpecialList().get(i).getMomo(), name);
				ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv[i] ,
				R.drawable.morentupian, R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL+zhensuo.getSpecialList().get(i).getMomo(), imageListener);
				}
				}else{ //显示默认图片
					iv[i].setImageResource(R.drawable.morentupian);
				}
		}
		
		// The dialog is shown before any loader starts and is sized to the full display so it
		// covers the page until the reviews and doctors results arrive or a failure is reported.
		selectDialog= new WaitingDialog(this, R.style.dialog);
		/* 点击空白处不退出 */
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		// 计算dialog宽度
    	WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay();
	    android.view.WindowManager.LayoutParams p = selectDialog.getWindow()
	            .getAttributes(); // 获取对话框当前的参数值
	    p.height =  d.getHeight(); // 高度设置为屏幕
	    p.width = d.getWidth(); // 宽度设置为屏幕
	    selectDialog.getWindow().setAttributes(p);
	               
		dingwei=(ImageView)findViewById(R.id.dingwei);
		dingwei.setOnClickListener(this);
		jiazaipingjia();
		jiazaiyisheng();
		// These requests start before initView assigns listView and bulletinListView. Their results reach
		// the handler only after onCreate returns, because the handler runs on the main thread, so
		// both lists are set by then.
		jiazaigonggao();
		initTitle();
		initView();
		// The main clinic picture follows the same disk-then-network rule as the feature images,
		// with the default picture when no path is given.
		if(zhensuo.getPic()!=null){
			String[] paths = zhensuo.getPic().split("\\/");
			String name = paths[paths.length-1];// 截取图片路径的后半部分作为文件名;
			if(SaveImage.fileIsExists(name)){
				bitmap = SaveImage.getDiskBitmap(name);
				imageView1.setImageBitmap(bitmap);
			}else{
				SaveImage.save(UrlCommon.BASEURL+zhensuo.getPic(), name);
				ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView1 ,
			R.drawable.morentupian , R.drawable.morentupian);
			imageLoader.get(UrlCommon.BASEURL+zhensuo.getPic(), imageListener);
			}
			}else{//显示默认图片
				imageView1.setImageResource(R.drawable.morentupian);
			}

	}
	 /**
	  * Created on the main thread while the activity is constructed, so it is bound to the main
	  * looper and handleMessage runs where views may be changed; the loader threads only post
	  * codes to it.
	  */
	 Handler handler = new Handler(){  
	        public void handleMessage(android.os.Message msg) {  
	            super.handleMessage(msg);
	            switch (msg.what) {   
	            case ZHUCEOK:
	            	wifi.setVisibility(View.GONE);
	            	jiexigonggao(resultgonggao);
	    			break;
	              case ZHUCENOTOK:
	            
					// Marking the slot before the check lets this message close the dialog when
					// the reviews result came first; whichever of the two arrives second dismisses
					// it.
					isOver[1]=true;
					if(over()){
						selectDialog.dismiss();
					}
					 wifi.setVisibility(View.GONE);
					 jiexiyisheng(resultyisheng);
					break;
				case ZHUCENOTOKK:
					
					isOver[0]=true;
					 wifi.setVisibility(View.GONE);
					 jiexipingjia(resultzhensuoping);
					 if(over()){
					selectDialog.dismiss();}
					break;
	            // Several loaders can fail, so this case may run more than once; isOver is left as
	            // it is until the retry click resets it.
	            case EXCEPYION:
	            	selectDialog.dismiss();
	            	wifi.setVisibility(View.VISIBLE);
					break;
					}
			}      
	    };  
		/**
		 * Splits the review items by type: type 1 items go to the ratings list, and a type 4 item
		 * fills the waiting-time row, rounding its value half up to whole minutes, so 12.5 becomes
		 * 13, shown on the disabled SeekBar and as "13分钟". Other types are ignored, and without a
		 * type 4 item the row's visibility is left unchanged. The introduction and opening hours
		 * are read from the first item only.
		 */
		protected void jiexipingjia(String resultzhensuoping) {
			ZhensuoPingInfo pingInfo=gson.fromJson(resultzhensuoping, ZhensuoPingInfo.class);
			list=pingInfo.getData();
			// Null data becomes an empty list, so the loop adds nothing and the size check below
			// hides both information rows.
			if(list==null){
				list = new ArrayList<ZhensuoPingInfo.Zhensuoping>();
			}
			List<ZhensuoPingInfo.Zhensuoping> ratings=new ArrayList<ZhensuoPingInfo.Zhensuoping>();
			for(int i=0;i<list.size();i++){
				if(list.get(i).getType()==1){
					ratings.add(list.get(i));
				}else if(list.get(i).getType()==4){
					kanzhen.setVisibility(View.VISIBLE);
					ZhensuoPingInfo.Zhensuoping judgeDTO=list.get(i);
					kanzhe.setText(judgeDTO.getJudgeName());
					BigDecimal bigDecimal = new BigDecimal(judgeDTO.getJudgeValue());
					float minutes = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
					bar5.setProgress((int)minutes);
					bar5.setEnabled(false);
					fenzhong.setText((int)minutes+"分钟");
				}
			}
			ZhenpingAdapter adapter=new ZhenpingAdapter(ZhensuoxiangActivity.this, ratings);
			zhenping.setAdapter(adapter);
			ResolveConflict.setListViewHeightBasedOnChildren(zhenping);
			// Each information row is hidden when its text is null or empty, and both are hidden
			// when there are no items at all.
			if(list.size()!=0){
				if(list.get(0).getIntroduce()!=null&&!list.get(0).getIntroduce().equals("")){
		       jieshao.setText(list.get(0).getIntroduce());
				}else{
				ll1.setVisibility(View.GONE);
				}
				if(list.get(0).getWorkTime()!=null&&!list.get(0).getWorkTime().equals("")){
					yingyeshijian.setText("营业时间："+list.get(0).getWorkTime());
				}else{
				ll2.setVisibility(View.GONE);
				}
			}else{
				ll1.setVisibility(View.GONE);
				ll2.setVisibility(View.GONE);
			}
			
		}
		
		/**
		 * Posts the clinic id as "id" on a background thread. A failed request sends EXCEPYION and
		 * returns at once, so the response check below is skipped.
		 */
		private void jiazaipingjia() {
			new Thread() {
				public void run() {
					super.run();
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("id",String.valueOf(zhensuo.getId())));
					try {
						resultzhensuoping = HttpRequest.httprequest(UrlCommon.ZHENSUOPINGJIA, nvps);
					} catch (Exception e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
						return;
					}
					try {
						// A response code other than "200", or one that does not parse, closes the
						// dialog on the retry bar, as a failed request does.
						if (new JSONObject(resultzhensuoping).getString("code").equals("200")) {
							handler.sendEmptyMessage(ZHUCENOTOKK);
							
						} else {
							handler.sendEmptyMessage(EXCEPYION);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
					}
				}
			}.start();
		}
		/**
		 * Binds the doctors to listView, which initView has assigned by the time this message is
		 * handled; null data gives an empty adapter.
		 */
		protected void jiexiyisheng(String resultyisheng) {
			Doctorsinfo doctorsInfo=gson.fromJson(resultyisheng, Doctorsinfo.class);
			listdoctors=doctorsInfo.getData();
			if(listdoctors==null){
				listdoctors = new ArrayList<Doctorsinfo.DoctorInfo>();
			}
			ZhenyiAdapter adapter=new ZhenyiAdapter(ZhensuoxiangActivity.this, listdoctors);
			listView.setAdapter(adapter);
			ResolveConflict.setListViewHeightBasedOnChildren(listView);
		}
		
		/**
		 * Same pattern as the reviews loader, but sends the clinic id as "clinicId" and posts
		 * ZHUCENOTOK on success.
		 */
		private void jiazaiyisheng() {
			new Thread() {
				public void run() {
					super.run();
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("clinicId",String.valueOf(zhensuo.getId())));
					try {
						resultyisheng = HttpRequest.httprequest(UrlCommon.ZHENSUOYISHEN, nvps);
					} catch (Exception e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
						return;
					}
					try {
						if (new JSONObject(resultyisheng).getString("code").equals("200")) {
							handler.sendEmptyMessage(ZHUCENOTOK);
							
						} else {
							handler.sendEmptyMessage(EXCEPYION);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
					}
				}
			}.start();
		}
		
	    //-----动态解析医生动态
		protected void jiexigonggao(String result) {
		 YishengDongtaiInfo dongtai=gson.fromJson(result, YishengDongtaiInfo.class);
		 listgonggao=dongtai.getData();
		 GonggaoAdapter adapter=new GonggaoAdapter(ZhensuoxiangActivity.this,listgonggao );
		 bulletinListView.setAdapter(adapter);
		 ResolveConflict.setListViewHeightBasedOnChildren(bulletinListView);
		}
		/**
		 * Sends the clinic id as "clinicid" with state "1". A non-"200" or unparsable response
		 * posts nothing, so the bulletins list keeps its previous contents and the dialog is
		 * unaffected.
		 */
		private void jiazaigonggao() {
			new Thread() {
				public void run() {
					super.run();
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("clinicid",String.valueOf(zhensuo.getId())));
					nvps.add(new BasicNameValuePair("state",String.valueOf(1)));
					try {
						resultgonggao = HttpRequest.httprequest(UrlCommon.ZHENSUOGONGGAO, nvps);
					} catch (Exception e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(EXCEPYION);
					}
					try {
						if (new JSONObject(resultgonggao).getString("code").equals("200")) {
							handler.sendEmptyMessage(ZHUCEOK);
							
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}.start();
		}
	/**
	 * Looks up the header, body and arrow of each section and the two lists; only the headers get
	 * click listeners, and the bodies are toggled from onClick.
	 */
	private void initView() {
		reviewsHeader=(RelativeLayout) findViewById(R.id.re1);
		doctorsHeader=(RelativeLayout) findViewById(R.id.re2);
		bulletinsHeader=(RelativeLayout) findViewById(R.id.re3);
		reviewsBody=(RelativeLayout) findViewById(R.id.re11);
		doctorsBody=(RelativeLayout) findViewById(R.id.re12);
		bulletinsBody=(RelativeLayout) findViewById(R.id.re13);
		reviewsArrow=(ImageView)findViewById(R.id.im1);
		doctorsArrow=(ImageView)findViewById(R.id.im2);
		bulletinsArrow=(ImageView)findViewById(R.id.im3);
		listView=(ListView)findViewById(R.id.zhenyi_listview);
		bulletinListView=(ListView)findViewById(R.id.gonggao_listview);
		reviewsHeader.setOnClickListener(this);
		doctorsHeader.setOnClickListener(this);
		bulletinsHeader.setOnClickListener(this);
	}
	/**
	 * Sets up the shared title bar: back arrow finishes the page, the right icon is hidden, and
	 * the title text is fixed.
	 */
	private void initTitle() {
		iv_back=(ImageView)findViewById(R.id.image_left);
		iv_right=(ImageView)findViewById(R.id.image_right);
		tx_center=(TextView)findViewById(R.id.title_text);
		iv_back.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tx_center.setText("事务所详情");
		iv_back.setOnClickListener(this);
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
		case R.id.jiazai:
			// Both slots are reset before reloading so the dialog stays until the new reviews and
			// doctors results arrive; bulletins are reloaded too but are not tracked.
			isOver[0]=false;
			isOver[1]=false;
			selectDialog.show();
			jiazaigonggao();
			jiazaipingjia();
			jiazaiyisheng();
			break;
		case R.id.re3:
			
			// The open flags record whether each section is expanded, and each click flips both the
			// visibility and the arrow icon.
			if(!bulletinsOpen){
				bulletinsBody.setVisibility(View.VISIBLE);
				bulletinsOpen=true;
				bulletinsArrow.setImageResource(R.drawable.dakai);
			}else{	
				bulletinsBody.setVisibility(View.GONE);
				bulletinsOpen=false;
				bulletinsArrow.setImageResource(R.drawable.xiayibu);
			}
			
			break;
		case R.id.re1:
			
			if(!reviewsOpen){
				reviewsBody.setVisibility(View.VISIBLE);
				reviewsOpen=true;
				reviewsArrow.setImageResource(R.drawable.dakai);
			}else{	
				reviewsBody.setVisibility(View.GONE);
				reviewsOpen=false;
				reviewsArrow.setImageResource(R.drawable.xiayibu);
			}
			
			break;
		case R.id.re2:
			
			if(!doctorsOpen){
				doctorsBody.setVisibility(View.VISIBLE);
				doctorsOpen=true;
				doctorsArrow.setImageResource(R.drawable.dakai);
			}else{	
				doctorsBody.setVisibility(View.GONE);
				doctorsOpen=false;
				doctorsArrow.setImageResource(R.drawable.xiayibu);
			}
			
			break;
		case R.id.dianhua:
		case R.id.dianhuahaoma:
			//打电话
			String phone= dianhua.getText().toString();
			Uri uri = Uri.parse("tel:"+phone);
			Intent dialIntent=new Intent(Intent.ACTION_DIAL, uri);
			startActivity(dialIntent);
			break;
		case R.id.dingwei:
			// Route planning opens only when both coordinates are present; gpsX is sent under the
			// key "yy" and gpsY under "xx".
			if(zhensuo.getGpsX()!=null&&zhensuo.getGpsY()!=null){
				Intent intent= new Intent(this,RoutePlanDemo.class);
				intent.putExtra("name", zhensuo.getClincName());
				intent.putExtra("yy", zhensuo.getGpsX());
				intent.putExtra("xx", zhensuo.getGpsY());
				startActivity(intent);
			}else{
				Toast.makeText(this, "该事务所没有提供详细信息", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Slot 0 is set by the reviews result and slot 1 by the doctors result; onClick resets both
	 * before a reload.
	 */
	boolean[] isOver=new boolean[2];
	// 评价和医生两项都加载完成时返回true
	public boolean over() {
		for(int i=0;i<isOver.length;i++){
			if(isOver[i]){
				continue;
			}else{
				return false;
			}
		}
		return true;
	}
	
}
