package com.elrovex.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovex.adapter.XiaocenterAdapter;
import com.elrovex.clinic.R;

/**
 * 消息中心: the five message categories with their unread counts; a row opens its messages.
 */
public class XiaoxiCenterActivity extends Activity {
	ListView listView;
	TextView tv_center;
	ImageView iv_left, iv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxicenter);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_center.setText("消息中心");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XiaoxiCenterActivity.this.finish();
			}
		});
		listView = (ListView) findViewById(R.id.xiaoxi_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row index is the category, as MyReceiver passes it for a pushed reminder.
				Intent intent = new Intent(XiaoxiCenterActivity.this, XiaoxiActivity.class);
				intent.putExtra("name", position);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter reads the counts when it is built, so a new one shows the badges as they are now.
		listView.setAdapter(new XiaocenterAdapter(this));
	}
}
