/*
 * Shows a discover screen: a two-page ViewPager holding HuodongFragment and ZixunFragment,
 * switched by two header text buttons and tied to a tab bar on the found tab. onCreate builds the
 * header and the pager, and onStart reloads the stored user name from the "test" preferences each
 * time the screen becomes visible. The back key must be pressed twice within two seconds to leave,
 * which ends the whole process.
 */
package com.elrovex.mainactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovex.adapter.MyFrageStatePagerAdapter;
import com.elrovex.clinic.R;
import com.elrovex.publicy.HuodongFragment;
import com.elrovex.publicy.ZixunFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FoundActivity extends FragmentActivity implements OnClickListener {

    private FragmentManager fm;
    ViewPager viewPager;

    Fragment huodongFragment;
    Fragment zixunFragment;
    List<Fragment> fragmentList;

    String    userName;

    //退出
    private static Boolean isQuit = false;
    /**
     * isQuit is static, so the armed back-press state is shared by every instance; this Timer runs
     * the reset task on its own background thread.
     */
    Timer timer = new Timer();

    ImageView iv_back, iv_right;
    TextView  tv_center, huodongButton, zixunButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find);
        TabBar.bind(this, R.id.tab_found);
        //标题

        initView();
        viewPager = (ViewPager) findViewById(R.id.viewpager1);
        fm = getSupportFragmentManager();
        huodongFragment = new HuodongFragment();
        zixunFragment = new ZixunFragment();
        fragmentList = new ArrayList<Fragment>();
        // Insertion order fixes the page indices: 0 is HuodongFragment and 1 is ZixunFragment, the
        // same indices onClick passes to setCurrentItem.
        fragmentList.add(huodongFragment);
        fragmentList.add(zixunFragment);
        MyFrageStatePagerAdapter adapter = new MyFrageStatePagerAdapter(fm, fragmentList);
        viewPager.setAdapter(adapter);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.image_left);
        tv_center = (TextView) findViewById(R.id.title_text);
        tv_center.setText("发现");
        huodongButton = (TextView) findViewById(R.id.button_huodong);
        zixunButton = (TextView) findViewById(R.id.button_zixun);
        iv_right = (ImageView) findViewById(R.id.image_right);

        // Both side icons of the shared title bar are hidden because this screen has no back or
        // right action.
        iv_back.setVisibility(View.GONE);
        iv_right.setVisibility(View.GONE);

        huodongButton.setOnClickListener(this);
        zixunButton.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_huodong:
                // The true argument makes the pager scroll to the page with animation instead of
                // jumping.
                viewPager.setCurrentItem(0, true);
                break;

            case R.id.button_zixun:
                viewPager.setCurrentItem(1, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //读取sp中的内容；
        SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_PRIVATE);
        // Gives an empty string when nothing has been saved under "name", which
        // LoginActivity.remember writes on login.
        userName = sharedPreferences.getString("name", "");
    }

    //双击退出函数    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The first back press arms isQuit and schedules its reset after 2000 ms; a second
            // press inside that window finishes the activity and exits the process.
            if (isQuit == false) {
                isQuit = true;
                TimerTask task = null;
                task = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                timer.schedule(task, 2000);
            } else {
                finish();
                System.exit(0);
            }
        }
        // Returning false for every key tells the caller this method did not consume the event.
        return false;
    }

}
