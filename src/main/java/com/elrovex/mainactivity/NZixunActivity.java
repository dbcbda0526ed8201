/*
 * Consultation-record screen with two pages in a ViewPager: AskRecordFragment at index 0 and
 * FastAskFragment at index 1, supplied through MyFrageStatePagerAdapter. initView sets up the
 * title bar and labels the two header text views as tabs. onClick closes the screen from the back
 * image or moves the pager to the page that matches the tapped tab.
 */
package com.elrovex.mainactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovex.adapter.MyFrageStatePagerAdapter;
import com.elrovex.clinic.R;
import com.elrovex.publicy.AskRecordFragment;
import com.elrovex.publicy.FastAskFragment;

import java.util.ArrayList;
import java.util.List;

public class NZixunActivity extends FragmentActivity implements
		View.OnClickListener {
	ViewPager viewPager;
	private FragmentManager fm;
	Fragment askRecordFragment, fastAskFragment;
	List<Fragment> fragmentList;
	ImageView iv_back,iv_right;
	TextView tv_center,askRecordButton,fastAskButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find);
		// Wires the click listeners before viewPager is assigned; onClick only reads viewPager
		// when a tap arrives, after onCreate has finished.
		initView();
		viewPager = (ViewPager) findViewById(R.id.viewpager1);
		fm = getSupportFragmentManager();
		askRecordFragment = new AskRecordFragment();
		fastAskFragment = new FastAskFragment();
		// The order of this list fixes the page indices that onClick uses: 0 for the ask record, 1
		// for fast ask.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(askRecordFragment);
		fragmentList.add(fastAskFragment);
		MyFrageStatePagerAdapter adapter = new MyFrageStatePagerAdapter(fm,fragmentList);
		viewPager.setAdapter(adapter);
	}
    private void initView()
    {
	    iv_back = (ImageView) findViewById(R.id.image_left);
	    tv_center = (TextView) findViewById(R.id.title_text);
	    tv_center.setText("咨询记录");
	    askRecordButton = (TextView) findViewById(R.id.button_huodong);
	    fastAskButton = (TextView) findViewById(R.id.button_zixun);
	    iv_right = (ImageView) findViewById(R.id.image_right);
	    iv_right.setVisibility(View.GONE);
	    askRecordButton.setText("问大师");
	    fastAskButton.setText("快速咨询");
	    askRecordButton.setOnClickListener(this);
	    fastAskButton.setOnClickListener(this);
	    iv_back.setImageResource(R.drawable.fanhui);
	    iv_back.setOnClickListener(this);
    }
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.button_huodong:
			// Passing true scrolls to the page with animation instead of jumping.
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.button_zixun:
			viewPager.setCurrentItem(1, true);
			break;
		default:
			break;
		}
	}
}
