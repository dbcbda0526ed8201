/*
 * Puts a district's clinics on a Baidu map around the user. onCreate parses the "what" extra,
 * centres the map on the user at zoom 14, shows the waiting dialog and requests page 1. Each
 * successful page adds a marker for every clinic with coordinates, records that clinic in markers,
 * and requests the next page. An empty page ends the loop and closes the dialog. A marker tap
 * looks up its clinic in markers and opens ZhensuoxiangActivity with it. The map's lifecycle calls
 * are passed on to mapView.
 */
package com.elrovex.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.zhaozhensuo.ZhensuoxiangActivity;
import com.elrovex.clinic.R;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.ZhensuosInfo;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 附近诊所: the clinics of the district in the "what" extra ("province-city-district-lng-lat[-text]",
 * the user's address) as markers around the user; a marker opens its clinic.
 */
public class OverlayDemo extends Activity implements View.OnClickListener {
	MapView mapView;
	BaiduMap baiduMap;
	TextView tv_center, shezhi, rjia;
	ImageView iv_left, iv_right;
	RelativeLayout wifi;
	WaitingDialog selectDialog;
	String provinceName, cityName, districtName;
	/**
	 * Moves on only after a non-empty page, so a retry asks again for the page that failed.
	 */
	int page = 1;
	Gson gson;
	/** The clinic of each marker on the map. */
	Map<Overlay, ZhensuosInfo.Zhensuo> markers = new HashMap<Overlay, ZhensuosInfo.Zhensuo>();
	private static final int EXCEPYION = 181;
	static final int ZHUCEOK = 111;
	static final int ZHUCENOTOK = 112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the layout holds the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.ditu);
		wifi = (RelativeLayout) findViewById(R.id.relatwifi);
		shezhi = (TextView) findViewById(R.id.shezhi);
		rjia = (TextView) findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_center.setText("附近诊所");
		iv_left.setOnClickListener(this);
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();

		// Needs at least five parts. Example: "a-b-c-113.3-23.1" gives longitude 113.3 as part 3
		// and latitude 23.1 as part 4. LatLng takes latitude first, hence info[4] before info[3].
		String[] info = getIntent().getStringExtra("what").split("-");
		provinceName = info[0];
		cityName = info[1];
		districtName = info[2];
		LatLng wo = new LatLng(Double.parseDouble(info[4]), Double.parseDouble(info[3]));
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		// The location layer is enabled first, so the location data set below is drawn as the
		// user's point.
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setMyLocationData(new MyLocationData.Builder().latitude(wo.latitude)
				.longitude(wo.longitude).build());
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(wo, 14));
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The clinic goes to its screen as JSON, as the clinic list does.
				Intent intent = new Intent(OverlayDemo.this, ZhensuoxiangActivity.class);
				intent.putExtra("gson", gson.toJson(markers.get(marker)));
				startActivity(intent);
				// Returning true consumes the tap.
				return true;
			}
		});

		selectDialog = new WaitingDialog(this, R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes();
		p.height = d.getHeight();
		p.width = d.getWidth();
		// The full-screen dialog stays up across all pages and closes only on the empty page, a
		// failure or an exception.
		selectDialog.getWindow().setAttributes(p);
		jiazai();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				wifi.setVisibility(View.GONE);
				ZhensuosInfo info = gson.fromJson((String) msg.obj, ZhensuosInfo.class);
				List<ZhensuosInfo.Zhensuo> list = info.getData();
				if (list == null) {
					list = new ArrayList<ZhensuosInfo.Zhensuo>();
				}
				for (int i = 0; i < list.size(); i++) {
					ZhensuosInfo.Zhensuo zhensuo = list.get(i);
					// A clinic without coordinates has no place on the map.
					if (zhensuo.getGpsX() != null && zhensuo.getGpsY() != null) {
						// GpsY is used as latitude and GpsX as longitude, matching LatLng's
						// argument order.
						LatLng point = new LatLng(Double.parseDouble(zhensuo.getGpsY()),
								Double.parseDouble(zhensuo.getGpsX()));
						Overlay marker = baiduMap.addOverlay(new MarkerOptions().position(point)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.yuan1))
								.title(zhensuo.getClincName()));
						// Keyed by the Overlay that addOverlay returned, which is the object the
						// tap listener later receives.
						markers.put(marker, zhensuo);
					}
				}
				// The list comes page by page: the next page follows until one is empty.
				if (list.size() > 0) {
					page++;
					jiazai();
				} else {
					// Example: pages 1 and 2 hold clinics and page 3 is empty, so three requests
					// run and the dialog closes after the third.
					selectDialog.dismiss();
				}
				break;
			// Markers from earlier pages stay on the map, and page keeps the number that failed.
			case ZHUCENOTOK:
				wifi.setVisibility(View.GONE);
				selectDialog.dismiss();
				Toast.makeText(OverlayDemo.this, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			// A transport failure shows the network panel. Its 加载 button calls jiazai again.
			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Fetches one page of the district's clinics, with the parameters of the clinic list
	 * (FindClinicActivity) and no department or search filter.
	 */
	private void jiazai() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("provinceName", provinceName));
				nvps.add(new BasicNameValuePair("cityName", cityName));
				nvps.add(new BasicNameValuePair("districtName", districtName));
				nvps.add(new BasicNameValuePair("dprtid", String.valueOf(-1)));
				nvps.add(new BasicNameValuePair("sercheText", null));
				nvps.add(new BasicNameValuePair("provinceId", String.valueOf(-1)));
				nvps.add(new BasicNameValuePair("cityId", String.valueOf(-1)));
				nvps.add(new BasicNameValuePair("districtId", String.valueOf(-1)));
				nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
				String result = null;
				try {
					result = HttpRequest.httprequest(UrlCommon.ZHAOZHENSUO, nvps);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// Only the string code "200" counts as success. The raw answer goes to the
					// handler, which parses it on the main thread.
					if (json.getString("code").equals("200")) {
						handler.sendMessage(handler.obtainMessage(ZHUCEOK, result));
					} else {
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
		case R.id.shezhi:
			HttpRequest.intentwifi(this);
			break;
		case R.id.jiazai:
			// A retry goes on from the page that failed.
			selectDialog.show();
			jiazai();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map is torn down before the activity's own onDestroy.
		mapView.onDestroy();
		super.onDestroy();
	}
}
