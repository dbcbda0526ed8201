/*
 * Binds a list of reviews to rows that show avatar, name, rating, date, text, like count and any
 * master reply, and lets a logged-in user like or report a review written by someone else. getView
 * fills a recycled row and works out each position's like state by matching the likes list against
 * the current user id. A like updates the row at once, records the position as liked, tells the
 * registered Callback and then posts the request on a background thread. A report opens a dialog
 * whose confirm stores the reason and posts it the same way. Background threads hand results to
 * the handler, which shows toasts on success or calls back the activity on a request exception.
 */
package com.elrovex.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.elrovex.activity.zhaoyisheng.YishengpingActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.YishengPingInfo;
import com.elrovex.mainactivity.LoginActivity;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class YipingAdapter extends BaseAdapter {
	/**
	 * Sent by either background request when HttpRequest throws, so the handler can call
	 * activity.callback().
	 */
	private static final int EXCEPYION=0xb5;
	List<YishengPingInfo.Yishengping.UserJudgeListDTO> listping;
	List<YishengPingInfo.Yishengping.Dianzan> listzan;
	YishengpingActivity activity;
	String id;
	Bitmap bitmap;
	ImageLoader imageLoader;
	Holder holder;
	LinearLayout l1,l2;
	List<String> likeMarkers=new ArrayList<String>();;
	String result,likeResult,yuanyin;
	Gson gson;
	 /**
	  * Sent after a like request returns code "200"; ZHUCENOTOK is sent after a report request
	  * returns code "200".
	  */
	 static final int	ZHUCEOK=0x6f;
	 static final int ZHUCENOTOK=0x70;
	 /**
	  * Created without a Looper, so it runs messages on the thread that constructs the adapter;
	  * the request threads only post codes here and never touch views.
	  */
	 Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case EXCEPYION:
					activity.callback();
					break;
				case ZHUCEOK:
					Toast.makeText(activity, "点赞成功", Toast.LENGTH_LONG).show();
					break;
				case ZHUCENOTOK:
					Toast.makeText(activity, "举报成功", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		 };
	
	/**
	 * id is the current user's id as a string: empty sends clicks to login, otherwise it is parsed
	 * with Integer.valueOf, so it must be numeric. dianzan holds the existing likes, matched by
	 * judgeId and userId.
	 */
	public YipingAdapter(YishengpingActivity activity,
			List<YishengPingInfo.Yishengping.UserJudgeListDTO> data,String id,List<YishengPingInfo.Yishengping.Dianzan> dianzan) {
		this.activity=activity;
		listping=data;
		this.id=id;
		this.listzan=dianzan;
		imageLoader=new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
		
	}

	@Override
	public int getCount() {
		
		return listping.size();
	}

	@Override
	public Object getItem(int position) {
		return listping.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		
		// Inflation and view lookups happen once per row view; a recycled view brings back its
		// Holder through the tag, and every field below is set again so old data is not shown.
		if (convertView==null) {
			convertView=LayoutInflater.from(activity)
					.inflate(R.layout.yiping_item, null);
			holder = new Holder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.judgetime);
			holder.dtime=(TextView) convertView.findViewById(R.id.time);
			holder.pingtou = (CircleImageView) convertView
					.findViewById(R.id.pingtou);
			holder.contentsText = (TextView) convertView.findViewById(R.id.neirong);
			holder.bar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.l1);
			holder.reportText = (TextView) convertView.findViewById(R.id.jubao);
			holder.usefulCountText = (TextView) convertView.findViewById(R.id.hhh);
			holder.yishenghui=(LinearLayout) convertView.findViewById(R.id.yishenghui);
			holder.yihuifu=(TextView) convertView.findViewById(R.id.yihuifu);
			holder.dianzan=(ImageView) convertView.findViewById(R.id.dianzan);
			/** 为该条目设置一个Tag */
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if (listping.get(position).getPicurl() != null) {
			// 从头像地址里分割出图片名字
			String[] paths = listping.get(position).getPicurl().split("\\/");
			String name = paths[paths.length - 1];
			// 判断文件已经保存 直接从本地取出
			if (SaveImage.fileIsExists(name)) {
				bitmap = SaveImage.getDiskBitmap(name);
				holder.pingtou.setImageBitmap(bitmap);
			} else {
				SaveImage.save(
						UrlCommon.BASEURL + listping.get(position).getPicurl(),
						name);
				ImageLoader.ImageListener imageListenern = ImageLoader
						.getImageListener(holder.pingtou,
								R.drawable.morentouxiang,
								R.drawable.morentouxiang);
				// 调用ImageLoader的get()方法加载网络上的图片
				imageLoader.get(UrlCommon.BASEURL
						+ listping.get(position).getPicurl(), imageListenern);
			}
		} else {
			// 没有头像地址时加载默认头像
			holder.pingtou.setImageResource(R.drawable.morentouxiang);
		}
		holder.nameText.setText(listping.get(position).getUserName());
		// Four leading spaces indent the review text.
		holder.contentsText.setText("    "+listping.get(position).getContents());
		holder.bar.setRating(listping.get(position).getAvgValue());
		holder.time.setText(listping.get(position).getJudgeDate());
		// likeMarkers keeps one marker per position. "aa" means not liked and "bb" means already
		// liked by this user. The likeLayout click handler reads it to refuse a second like. A
		// redrawn row sets its own marker again; a recycled row starts with no like icon.
		while (likeMarkers.size() <= position) {
			likeMarkers.add("aa");
		}
		likeMarkers.set(position, "aa");
		holder.dianzan.setImageDrawable(null);
		for(int i=0;i<listzan.size();i++){
			// A match means this user has already liked this review: judgeId 12 and user id "7"
			// give "12@7", which equals a like with judgeId 12 and userId 7.
			if((listping.get(position).getJudgeId()+"@"+id).equals(listzan.get(i).getJudgeId()+"@"+listzan.get(i).getUserId())){
				holder.dianzan.setImageResource(R.drawable.yizan);
				holder.usefulCountText.setText(listping.get(position).getUsefulCount()+"");
				likeMarkers.remove(position);
				likeMarkers.add(position, "bb");
			}
		}
		// Both reply views are hidden for a null or empty reply, so a recycled row cannot keep an
		// earlier reply visible.
		if(listping.get(position).getDoctorReply()==null||listping.get(position).getDoctorReply().equals("")){
			holder.yihuifu.setVisibility(View.GONE);
			holder.dtime.setVisibility(View.GONE);
		}else{
			holder.yihuifu.setVisibility(View.VISIBLE);
			holder.dtime.setVisibility(View.VISIBLE);
			holder.yihuifu.setText("大师回复:"+listping.get(position).getDoctorReply());
			holder.dtime.setText(listping.get(position).getReplyDate());
		}
		
		holder.reportText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(id.equals("")){
					Intent intent=new Intent(activity,LoginActivity.class);
	                activity.startActivity(intent);
				}else{
				// Users cannot report their own review; the dialog only opens for reviews by
				// another user.
				if(listping.get(position).getUserId()!=Integer.valueOf(id)){
					final EditText reasonEdit=new EditText(activity);
				    AlertDialog.Builder builder=new AlertDialog.Builder(activity);
				    builder.setTitle("举报");
				    builder.setMessage("请描写原因：");
				    builder.setView(reasonEdit);
				    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The reason is stored in the shared field before jubao starts its
							// thread, which reads it.
							yuanyin=reasonEdit.getText().toString();
							jubao(position);
						}
					});
				    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
						}
					});
				    // The dialog can only be closed with its two buttons.
				    builder.setCancelable(false);
				    builder.show();
				}
				}
			}
		});
		// A count of zero shows blank rather than "0".
		if(listping.get(position).getUsefulCount()!=0){
			holder.usefulCountText.setText(listping.get(position).getUsefulCount()+"");
		}else{
			holder.usefulCountText.setText("");
		}
		holder.likeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(id.equals("")){
					Intent intent=new Intent(activity,LoginActivity.class);
	                activity.startActivity(intent);
				}else{
				  // A like goes through only when this position is not marked "bb" and the review
				  // is not the user's own.
				  if(!likeMarkers.get(position).equals("bb")){
					  if(listping.get(position).getUserId()!=Integer.valueOf(id)){
					  // v is this row's like area, so the lookups find this row's icon and count.
					  ImageView imageview=(ImageView) v.findViewById(R.id.dianzan);
					  TextView textview=(TextView) v.findViewById(R.id.hhh);
					  imageview.setImageResource(R.drawable.yizan);
					  // The shown count is the list value plus one, e.g. 4 becomes "5", before the
					  // server replies.
					  textview.setText(listping.get(position).getUsefulCount()+1+"");
					  v.setTag(1);
					  likeMarkers.remove(position);
					  likeMarkers.add(position, "bb");
					  dianzan(position);
					  }
				  }
				}
			}
		});
		return convertView;
	}



	/**
	 * Sends judgeId, the count plus one and the position to the Callback, which must already be
	 * set through onhuidiao, then posts userId and judgeId to the like endpoint. Only a "200" code
	 * shows the success toast; parse errors are only logged.
	 */
	protected void dianzan(final int position) {
		callback.callback(listping.get(position).getJudgeId(), listping.get(position).getUsefulCount()+1, position);
   new Thread(){
	   public void run() {
		super.run();
		List<NameValuePair> nvps=new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userId",id));
		nvps.add(new BasicNameValuePair("judgeId",String.valueOf(listping.get(position).getJudgeId())));
		try {
			likeResult=HttpRequest.httprequest(UrlCommon.YOUYONG, nvps);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(EXCEPYION);
		}
		try {
		JSONObject json=new JSONObject(likeResult);
			if(json.getString("code").equals("200")){
				handler.sendEmptyMessage(ZHUCEOK);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}	   
   }.start();
	}

	/**
	 * Posts userId, the stored reason, contentTypeId fixed at 1 and the review's judgeId as
	 * contentId to the report endpoint. A "200" code shows the report toast, a request exception
	 * calls back the activity, and parse errors are only logged.
	 */
	public void jubao(final int position) {
		new Thread(){
			   public void run() {
				super.run();
				List<NameValuePair> nvps=new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId",id));
				nvps.add(new BasicNameValuePair("reason", yuanyin));
				nvps.add(new BasicNameValuePair("contentTypeId", String.valueOf(1)));
				nvps.add(new BasicNameValuePair("contentId", String.valueOf(listping.get(position).getJudgeId())));
				try {
					result=HttpRequest.httprequest(UrlCommon.JUBAO, nvps);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
				try {
				JSONObject json=new JSONObject(result);
					if(json.getString("code").equals("200")){
						handler.sendEmptyMessage(ZHUCENOTOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	   
		   }.start();
		
	}
	
	/**
	 * Caches one row's views so getView does not repeat findViewById on recycled rows.
	 */
	class Holder {
		TextView nameText, contentsText, time, reportText,usefulCountText,yihuifu,dtime;
		RatingBar bar;
		CircleImageView pingtou;
		LinearLayout likeLayout,yishenghui;
		ImageView dianzan;

	}

	
	

	/**
	 * Replaces the list that getCount, getItem and getView read; the adapter does not notify its
	 * view of the change.
	 */
	public void setList(List<YishengPingInfo.Yishengping.UserJudgeListDTO> data) {
		listping=data;
	}
	Callback callback;
	/**
	 * Receives the review's judgeId, its count after the like and the row position on each like.
	 */
	public interface Callback{
	   void callback(int judgeId, int usefulCount, int position);
	}
	public void onhuidiao(Callback callback){
		this.callback=callback;
	}
}
