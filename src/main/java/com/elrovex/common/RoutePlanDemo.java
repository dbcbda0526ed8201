/*
 * Shows a clinic on a map and draws a straight line from the user's current position to it.
 * onCreate reads the title and the two coordinate strings from the launching Intent, places the
 * clinic marker and centres the map on it, then starts a location client. On the first fix the
 * client's listener stops the client, marks the user's spot and adds a two-point polyline. The
 * clinic point is kept in a field because the listener reads it later. The lifecycle methods pass
 * pause, resume and destroy on to the map view, and destroy also stops the client.
 */
package com.elrovex.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.elrovex.clinic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The way to a clinic: the clinic ("name") at latitude "xx" and longitude "yy" (its gpsY and gpsX,
 * as the callers put them), the user's position, and the line between them.
 */
public class RoutePlanDemo extends Activity {
	MapView mapView;
	BaiduMap baiduMap;
	LocationClient locationClient;
	/**
	 * Clinic position, set in onCreate before the location client starts, so it is already filled
	 * when the listener builds the line.
	 */
	LatLng zhensuo;
	TextView tv_center;
	ImageView iv_left, iv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be initialised before setContentView inflates the layout that holds the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.ditu);
		String name = getIntent().getStringExtra("name");
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_center.setText(name);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RoutePlanDemo.this.finish();
			}
		});

		// Both extras must be present and parse as decimal numbers, or onCreate throws and the
		// screen never opens; LatLng takes latitude first.
		zhensuo = new LatLng(Double.parseDouble(getIntent().getStringExtra("xx")),
				Double.parseDouble(getIntent().getStringExtra("yy")));
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.addOverlay(new MarkerOptions().position(zhensuo)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.yuan1)).title(name));
		// Zoom level 15 centred on the clinic, so the map opens on it before any fix arrives.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(zhensuo, 15));
		// Without this the position passed to setMyLocationData in the listener would not be
		// drawn.
		baiduMap.setMyLocationEnabled(true);

		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// One position is enough for the route.
				locationClient.stop();
				LatLng wo = new LatLng(location.getLatitude(), location.getLongitude());
				baiduMap.setMyLocationData(new MyLocationData.Builder().latitude(wo.latitude)
						.longitude(wo.longitude).build());
				List<LatLng> points = new ArrayList<LatLng>();
				points.add(wo);
				points.add(zhensuo);
				// A straight two-point line between the user and the clinic, not a street route.
				baiduMap.addOverlay(new PolylineOptions().points(points).color(Color.parseColor("#2E7D32")).width(8));
			}
		});
		LocationClientOption option = new LocationClientOption();
		// The fix is requested in bd09ll, so the user point goes onto the same map as the clinic
		// marker without conversion.
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		locationClient.setLocOption(option);
		locationClient.start();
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
		// Stops any pending location request before the map view is destroyed.
		locationClient.stop();
		mapView.onDestroy();
		super.onDestroy();
	}
}
