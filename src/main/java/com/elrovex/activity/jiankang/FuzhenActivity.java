/*
 * Shows a reminder list whose rows all come from FuzhenAdapter, which is built from the context
 * alone; the only other action is the back button, which closes the screen.
 */
package com.elrovex.activity.jiankang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovex.adapter.FuzhenAdapter;
import com.elrovex.clinic.R;

/**
 * 复诊提醒
 * 
 */
public class FuzhenActivity extends Activity implements View.OnClickListener {

	ImageView iv_left, iv_right;
	TextView tv_center;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuzhen);
		listView = (ListView) findViewById(R.id.fuzhen_listview);
		// The adapter receives no data from this activity, so what it lists is decided inside
		// FuzhenAdapter.
		FuzhenAdapter adapter = new FuzhenAdapter(this);
		listView.setAdapter(adapter);

		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_center = (TextView) findViewById(R.id.title_text);
		iv_left.setOnClickListener(this);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_center.setText("回访提醒");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		}
	}
}
