/*
 * Shows two fragment pages in a ViewPager: the first is a ZhenqianFragment and the second a
 * MenzhenFragment. Two tab layouts scroll the pager to their page. The title bar has a back button
 * that finishes the activity and no right button.
 */
package com.elrovex.activity.jiankang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovex.adapter.MyFrageStatePagerAdapter;
import com.elrovex.clinic.R;
import com.elrovex.publicy.MenzhenFragment;
import com.elrovex.publicy.ZhenqianFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康档案
 *@Title: SanxiangActivity.java
 */
public class SanxiangActivity extends FragmentActivity implements
		View.OnClickListener {
	ListView listView;
	List<Fragment> fragmentList;
	ImageView iv_back;
	ImageView iv_right;
	TextView tx_center;
	Fragment zhenqianFragment;
	Fragment menzhenFragment;
	ViewPager viewPager;
	LinearLayout zhenqianTab,menzhenTab;
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sanxiang);
		viewPager=(ViewPager) findViewById(R.id.viewpager1);
		//获取上面页面传过来的值
		Intent intent =getIntent();
		String dangantiao=intent.getStringExtra("dangantiao");
		//初始化标题
		initTitle();
		// The support manager matches the support-library Fragment types held in fragmentList and
		// is handed to the pager adapter.
		fm = getSupportFragmentManager();
		//实例化
		zhenqianFragment = new ZhenqianFragment();
		menzhenFragment = new MenzhenFragment();
		// List order fixes the page index: 0 is ZhenqianFragment and 1 is MenzhenFragment, which
		// zhenqianTab and menzhenTab select in onClick.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(zhenqianFragment);
		fragmentList.add(menzhenFragment);
		zhenqianTab=(LinearLayout) findViewById(R.id.l1);
		menzhenTab=(LinearLayout) findViewById(R.id.l2);
		zhenqianTab.setOnClickListener(this);
		menzhenTab.setOnClickListener(this);
		// The adapter is set after both fragments are in the list, so the pager opens on page 0
		// with both pages available.
		MyFrageStatePagerAdapter adapter = new MyFrageStatePagerAdapter(fm,fragmentList);
		viewPager.setAdapter(adapter);

	}

	/**
	 * Sets up the shared title bar with the back arrow on the left and the right image hidden, so
	 * only the back button needs a click listener.
	 */
	private void initTitle() {
		// 实例化
		iv_back = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tx_center = (TextView) findViewById(R.id.title_text);
		// 给左边按钮设置图片
		iv_back.setImageResource(R.drawable.fanhui);
		// 隐藏右边按钮
		iv_right.setVisibility(View.GONE);
		// Title的文字
		tx_center.setText("健康档案");
		iv_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left: // 点击 返回
			finish();
			break;
		case R.id.l1:
			// The second argument asks the pager to animate the change instead of jumping.
			viewPager.setCurrentItem(0,true);
			break;
		case R.id.l2:
			viewPager.setCurrentItem(1,true);
			break;
		default:
			break;
		}
	}
}
