/*
 * Shows a doctor search screen: twelve identical sample doctors built in memory and bound through
 * DoctorInfoAdapter, three filter buttons that only change which one is highlighted, and row taps
 * that open the doctor detail screen. In onCreate the list must be created before initData fills
 * it, and initView must find lv_doctor before the adapter is attached to it.
 */
package com.example.searchactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elrovex.clinic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 *
 */
public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	ListView lv_doctor;

	DoctorInfoAdapter adapter;

	Button area, discipline, satisfaction;
	
	List<DoctorInfo> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_search);
		// The adapter wraps this same list object, so entries added by initData are what it shows.
		list=new ArrayList<DoctorInfo>();
		initView();
		initData();
		adapter=new DoctorInfoAdapter(this, list);
		lv_doctor.setAdapter(adapter);
	}
	private void initData() {
		// Adds exactly 12 entries with the same image and text; no network request or filtering is
		// involved.
		for (int i = 0; i < 12; i++) {
			DoctorInfo doctorInfo=new DoctorInfo();
			doctorInfo.setImage(R.drawable.geren);
			doctorInfo.setName("王安");
			doctorInfo.setClinic("王安中医事务所");
			doctorInfo.setGoodat("擅长妇科疾病及通风");
			doctorInfo.setAddress("石家庄桥西区");
			list.add(doctorInfo);
		}
	}
	private void initView() {
		lv_doctor=(ListView) findViewById(R.id.lv_doctor);
		lv_doctor.setOnItemClickListener(this);
		area = (Button) findViewById(R.id.area);
		discipline = (Button) findViewById(R.id.discipline);
		satisfaction = (Button) findViewById(R.id.satisfaction);
		area.setOnClickListener(this);
		discipline.setOnClickListener(this);
		satisfaction.setOnClickListener(this);
	}

	/**
	 * Each case colors the tapped button green and the other two with the normal text color, so
	 * only one appears selected; the list itself is not changed.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.area:
			area.setTextColor(getResources().getColor(R.color.green));
			discipline.setTextColor(getResources().getColor(
					R.color.text_introduce_color));
			satisfaction.setTextColor(getResources().getColor(
					R.color.text_introduce_color));
			break;
		case R.id.discipline:
			discipline.setTextColor(getResources().getColor(R.color.green));
			area.setTextColor(getResources().getColor(
					R.color.text_introduce_color));
			satisfaction.setTextColor(getResources().getColor(
					R.color.text_introduce_color));
			break;
		case R.id.satisfaction:
			satisfaction.setTextColor(getResources().getColor(R.color.green));
			area.setTextColor(getResources().getColor(
					R.color.text_introduce_color));
			discipline.setTextColor(getResources().getColor(
					R.color.text_introduce_color));
			break;

		default:
			break;
		}

	}
	/**
	 * Position and id are ignored, so every row opens the same detail screen with no extras.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this, DocIntroductionActivity.class);
		startActivity(intent);
	}

}
