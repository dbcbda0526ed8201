package com.elrovex.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.jiankang.TianjiaActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.ChenglieInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Lists family members. Every row except the first has a delete link; after confirmation the
 * server is asked to remove that member, and the row is dropped only on success.
 */
public class TianjiaAdapter extends BaseAdapter {
	
	TianjiaActivity activity;
	List<ChenglieInfo.Cheng> list;
	TextView nameText,deleteText;
	static final int ZHUCEOK=111;
	static final int ZHUCENOTOK=112;
	Gson gson;
	String result;
	public TianjiaAdapter(TianjiaActivity tianjiaActivity,
			List<ChenglieInfo.Cheng> list)
	{
		activity=tianjiaActivity;
		this.list=list;
		gson =new GsonBuilder().create();
	}
	/**
	 * Created on the thread that builds the adapter, so removing from the list and
	 * notifyDataSetChanged run there and not on the worker thread.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case ZHUCEOK:
				// The message carries the member its request deleted.
				list.remove(msg.obj);
				notifyDataSetChanged();
				break;
			case ZHUCENOTOK:
				
				Toast.makeText(activity, "失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView=LayoutInflater.from(activity).inflate(R.layout.tianjia_item, null);
		nameText=(TextView)convertView.findViewById(R.id.name);
		nameText.setText(list.get(position).getName().toString());
		deleteText=(TextView)convertView.findViewById(R.id.shanchu);
		// The first member cannot be deleted here. Rows are always freshly inflated, so hiding
		// this link never carries over to other rows.
		if(position==0){
			
			deleteText.setVisibility(View.GONE);
		}
		deleteText.setOnClickListener(new View.OnClickListener() {
			
			// The themed AlertDialog.Builder constructor needs API 11, hence the suppression.
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				// The member is taken when the dialog opens, so a reply for another row that
				// shifts the list meanwhile does not change whom this dialog deletes.
				final ChenglieInfo.Cheng member = list.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("提示");
				builder.setMessage("确认删除该家庭成员？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(member);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Back and outside taps are ignored, so the user must choose confirm or cancel.
				builder.setCancelable(false);
				builder.show();
			}
		});
		return convertView;
		
	}
	/**
	 * The network call runs off the main thread, and its outcome is posted back through handler.
	 */
	protected void delete(final ChenglieInfo.Cheng member) {
		new Thread()
		{
			public void run() {
				super.run();	
				List<NameValuePair> nvps=new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("familyId",String.valueOf(member.getId())));
					try {
						result=HttpRequest.httprequest(UrlCommon.JIATING, nvps);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					try{
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						int data=jsonObject.getInt("data");
						// Success needs both code "200" and data 1; any other values show the
						// failure toast. A missing key throws, which is only logged, and no
						// message is sent.
						if(code.equals("200")&&data==1){	
							handler.obtainMessage(ZHUCEOK, member).sendToTarget();				
						}else{				
							handler.sendEmptyMessage(ZHUCENOTOK);
						}
					}catch(Exception e){
						e.printStackTrace();					
					}
				};
			}.start();
			
		
	}

}
