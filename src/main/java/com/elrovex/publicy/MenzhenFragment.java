/*
 * Shows a list of case records for the archive entry that the host activity's intent carries as
 * JSON under "dangantiao". jiazai sends the user id from preferences and the entry's clinic,
 * doctor and family ids on a background thread, then stores the reply body in result. The handler
 * runs on the main thread and either hides the network panel and passes result to jiexi, or shows
 * that panel. jiexi rebuilds the adapter and the empty hint, and its item click opens
 * BinglixiangActivity with the chosen record.
 */
package com.elrovex.publicy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.jiankang.BinglixiangActivity;
import com.elrovex.adapter.BingAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.BinglisInfo;
import com.elrovex.info.DanganInfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 病历
 */
public class MenzhenFragment extends Fragment implements View.OnClickListener{

	/**
	 * The worker thread in jiazai writes this before it sends ZHUCEOK, and the handler reads it on
	 * the main thread, so each parse sees the body of the reply that triggered it.
	 */
	String result;
	/**
	 * Replaced on every jiexi call. The item click listener reads it at click time, so a tapped
	 * position refers to the latest loaded list.
	 */
	List<BinglisInfo.Bingli> list;
	WaitingDialog selectDialog;
	ListView listView;
	DanganInfo.Dangan dangan;
	String userId;
	BingAdapter adapter;
	Gson gson ;
	RelativeLayout tishixinxi;
	RelativeLayout wifi;
	TextView shezhi, rjia;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.sanxiang_er, container,
				false);
		tishixinxi = (RelativeLayout) messageLayout
				.findViewById(R.id.tishixinx);
		// The empty hint stays hidden until jiexi parses a reply with no records.
		tishixinxi.setVisibility(View.GONE);
		wifi = (RelativeLayout) messageLayout
				.findViewById(R.id.relatwifi);
		shezhi=(TextView) messageLayout.findViewById(R.id.shezhi);
		rjia=(TextView) messageLayout.findViewById(R.id.jiazai);
		
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		
		GsonBuilder builder=new GsonBuilder();
		gson=builder.create();
		String data = getActivity().getIntent().getStringExtra("dangantiao");
		// jiazai and the item click both read the clinic, doctor and family ids from this entry.
		dangan = gson.fromJson(data, DanganInfo.Dangan.class);

		listView = (ListView) messageLayout.findViewById(R.id.bingli_listview);
	
		// Falls back to an empty string when no id is stored, and that value is sent unchanged.
		userId = getActivity().getSharedPreferences("test",
				Context.MODE_PRIVATE).getString("id", "");

		// Shown before the first load. The ZHUCEOK and EXCEPYION cases dismiss it.
		selectDialog = new WaitingDialog(getActivity(), R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		
		WindowManager m = getActivity().getWindowManager();
    	Display d = m.getDefaultDisplay();
    	WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes();
    	// Stretching the dialog window to the display size makes it cover the whole screen while
    	// loading.
    	p.height = d.getHeight();
    	p.width = d.getWidth();
    	selectDialog.getWindow().setAttributes(p);

		
		// Every view field is assigned before this call because the handler uses them when the
		// reply arrives.
		jiazai();
		
		return messageLayout;
	}
	
	
	/**
	 * Runs the request off the main thread. Only a reply whose code is "200" leads to ZHUCEOK, and
	 * jiexi parses the body later.
	 */
	private void jiazai(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", userId));
				nvps.add(new BasicNameValuePair("clinicId", String.valueOf(dangan.getClinicId())));
				nvps.add(new BasicNameValuePair("doctorId", String.valueOf(dangan.getDoctorId())));
				nvps.add(new BasicNameValuePair("familyId", String.valueOf(dangan.getFamilyId())));

				try {
					result = HttpRequest.httprequest(UrlCommon.DANGANBINGLI,
							nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					// Returning here stops the code check from running on the previous reply that
					// is still in result.
					return;
				}

				try {
					JSONObject jsonobj = new JSONObject(result);
					String code = jsonobj.getString("code");
				
					// Any other code, or a body that is not JSON with a code field, shows the
					// network panel, as a failed request does.
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCEOK);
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
	 * A missing data array becomes an empty list, so the empty hint shows and the parse still goes
	 * on. Each call builds a new adapter from the current list and archive entry.
	 */
	protected void jiexi(String result) {
		BinglisInfo info=gson.fromJson(result, BinglisInfo.class);
		list=info.getData();
		if (list == null) {
			list = new ArrayList<BinglisInfo.Bingli>();
		}
		if(list.size()==0){
			tishixinxi.setVisibility(View.VISIBLE);
		}else{
			tishixinxi.setVisibility(View.GONE);
		}
		adapter=new BingAdapter(getActivity(), list,dangan);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),BinglixiangActivity.class);
				// The tapped record goes to the detail screen as JSON under "gson", together with
				// the archive ids and names as strings.
				intent.putExtra("gson", gson.toJson(list.get(position)));
				intent.putExtra("clinicId", String.valueOf(dangan.getClinicId()));
				intent.putExtra("doctorId", String.valueOf(dangan.getDoctorId()));
				intent.putExtra("familyId", String.valueOf(dangan.getFamilyId()));
				intent.putExtra("familyName", String.valueOf(dangan.getFamilyName()));
				intent.putExtra("doctorName", String.valueOf(dangan.getDoctorName()));
				intent.putExtra("clinicName", String.valueOf(dangan.getClinicName()));
				getActivity().startActivity(intent);
			}
		});
	}
	
	public static final int ZHUCEOK = 111;
	/**
	 * Only the delayed reload uses ZHUCEOKK. The three codes only need to differ from each other
	 * within this handler.
	 */
	public static final int ZHUCEOKK = 112;
	private static final int EXCEPYION = 181;
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Each successful reply schedules another silent reload. Loading therefore repeats
			// every 20 seconds until a request fails, returns a code other than "200", or the
			// view is gone (onDestroyView drops the pending reload, and a reply after it is skipped).
			case ZHUCEOK:
				if (getView() == null) {
					break;
				}
				wifi.setVisibility(View.GONE);
				jiexi(result);
				selectDialog.dismiss();
				// reload the list again after 20 seconds
				handler.sendEmptyMessageDelayed(ZHUCEOKK, 20000L);
				break;
			case ZHUCEOKK:
				wifi.setVisibility(View.GONE);
				jiazai();
				break;
			case EXCEPYION:
				// From here, the panel's settings and reload buttons are the only way to load
				// again.
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
				break;
			}
		}

	};


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing all messages also drops a ZHUCEOK or EXCEPYION that is queued but not yet
		// handled.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.shezhi:
			HttpRequest.intentwifi(getActivity());
			break;
		case R.id.jiazai:
			// Reload shows the dialog again, and a successful reply restarts the 20-second cycle.
			selectDialog.show();
			jiazai();
			break;
		}
		
	}
}
