package com.elrovex.mainactivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jpushdemo.MyReceiver;
import com.example.jpushdemo.Tuisonglei;
import com.elrovex.adapter.XiaoAdapter;
import com.elrovex.clinic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushed reminders of one category ("name" extra: 0 回访提醒, 1 预约提醒, 2 评价提醒, 3 互动消息,
 * 4 the rest), as MyReceiver keeps them for the user. Opening the category clears its unread count.
 */
public class XiaoxiActivity extends Activity {
	ListView listView;
	TextView tv_center, tishixinxi;
	ImageView iv_left, iv_right;
	int category;
	private String[] names = { "回访提醒", "预约提醒", "评价消息", "互动消息", "系统消息" };
	/** The unread counter of each category, in the same order (see XiaocenterAdapter). */
	private String[] keys = { "fz", "yy", "pj", "fs", "xt" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxi);
		category = getIntent().getIntExtra("name", 4);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_center.setText(names[category]);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XiaoxiActivity.this.finish();
			}
		});
		listView = (ListView) findViewById(R.id.xiaoxi_list);
		tishixinxi = (TextView) findViewById(R.id.tishixinx);

		SharedPreferences shared = getSharedPreferences("test", Context.MODE_PRIVATE);
		String usenumber = shared.getString("name", "");
		SharedPreferences userShared = getSharedPreferences(usenumber, Context.MODE_PRIVATE);
		List<Tuisonglei> showSceneList = null;
		try {
			showSceneList = MyReceiver.String2SceneList(userShared.getString("list", ""));
		} catch (Exception e) {
			// Nothing saved yet: the stored string is empty.
			e.printStackTrace();
		}
		if (showSceneList == null) {
			showSceneList = new ArrayList<Tuisonglei>();
		}
		List<Tuisonglei> list = new ArrayList<Tuisonglei>();
		for (int i = 0; i < showSceneList.size(); i++) {
			if (leibie(showSceneList.get(i).getTitle()) == category) {
				list.add(showSceneList.get(i));
			}
		}
		if (list.size() == 0) {
			tishixinxi.setVisibility(View.VISIBLE);
		} else {
			tishixinxi.setVisibility(View.GONE);
		}
		listView.setAdapter(new XiaoAdapter(this, list));

		SharedPreferences.Editor editor = userShared.edit();
		editor.putInt(keys[category], 0);
		editor.commit();
	}

	/**
	 * The category of a saved reminder from the label that starts its title, as MyReceiver tells
	 * them apart.
	 */
	private int leibie(String title) {
		String label = title.split(" ")[0];
		if (label.equals("回访提醒")) {
			return 0;
		} else if (label.equals("预约提醒")) {
			return 1;
		} else if (label.equals("评价提醒")) {
			return 2;
		} else if (label.equals("互动消息")) {
			return 3;
		}
		return 4;
	}
}
