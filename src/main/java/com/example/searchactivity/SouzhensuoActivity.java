/*
 * Lets the user pick a search term from typed text or a ten-slot history and returns it to the
 * caller as result code 5 under "what", with no network fetch. The history works like
 * SousuoActivity's but is stored in SharedPreferences "zhensuo" under "lishijilu". onCreate loads
 * it into lishi for the list, and the search button records the typed term through shengcheng
 * before returning.
 */
package com.example.searchactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovex.adapter.LishiAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict;

public class SouzhensuoActivity extends Activity implements View.OnClickListener {

	LinearLayout kaishisou;
	EditText sousuo;
	ListView listView;
	String result;
	/**
	 * History, newest first, in ten slots where "" marks an empty one; shengcheng reorders and
	 * persists it.
	 */
	String[] lishi = { "", "", "", "", "", "", "", "", "", "" };
	ImageView iv_left, iv_right;
	TextView tv_title;
	String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.souzhensuo);
		Intent intent = getIntent();
		address = intent.getStringExtra("what");
		listView = (ListView) findViewById(R.id.lishi_listview);
		SharedPreferences sharedPreferences = getSharedPreferences("zhensuo",
				MODE_PRIVATE);
		String saved = sharedPreferences.getString("lishijilu", "");
		if (!saved.equals("")) {
			// split drops trailing empty pieces, so unused slots keep "" and no more than ten
			// pieces are copied.
			String[] savedLishi = saved.split("-");
			for (int i = 0; i < savedLishi.length && i < lishi.length; i++) {
				lishi[i] = savedLishi[i];
			}
		}
		LishiAdapter adapter = new LishiAdapter(this, lishi);
		listView.setAdapter(adapter);
		ResolveConflict.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView textView = (TextView) view.findViewById(R.id.souli);
				String keyword = textView.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("what", keyword);
				// Both a history pick and the search button return code 5 with the term under
				// "what".
				SouzhensuoActivity.this.setResult(5, intent);
				SouzhensuoActivity.this.finish();
			}
		});
		initView();
	}

	private void initView() {
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		tv_title = (TextView) findViewById(R.id.title_text);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);
		tv_title.setText("搜事务所");
		iv_left.setOnClickListener(this);
		sousuo = (EditText) findViewById(R.id.sousuo);
		kaishisou = (LinearLayout) findViewById(R.id.kaishisou);
		kaishisou.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.kaishisou:
			if (sousuo.getText() == null) {
				sousuo.setText("");
			}
			String keyword = sousuo.getText().toString();
			// There is no trim here, so a space-only term is recorded; an empty term is not
			// recorded but is still returned as "", not as "0".
			if (keyword != null && !keyword.equals("")) {
				shengcheng(keyword);
			}
			Intent intent = new Intent();
			intent.putExtra("what", keyword);
			SouzhensuoActivity.this.setResult(5, intent);
			SouzhensuoActivity.this.finish();
			break;
		}
	}

	/**
	 * Moves keyword to the front of lishi and stores the ten slots joined with "-"; if it already
	 * leads, nothing is written. Only slots 0..8 are searched for a match, and index 0 means none
	 * was found, so ["a","b","c",…] plus "b" gives index 1 and then ["b","a","c",…].
	 */
	private void shengcheng(String keyword) {
		int index = 0;// 判断是否拥有相同历史记录的标记
		if (!lishi[0].equals(keyword)) {
			for (int i = 0; i < lishi.length - 1; i++) {
				if (keyword.equals(lishi[i])) {
					index = i;
					break;
				}
			}
			if (index == 0) {// 如果新加入的历史记录没有与原有的相同则将原有的储存记录均向后移动一位
			// 第一步将最后一位赋值为空
				lishi[lishi.length - 1] = null;
				// 第二步将倒数第二位的值赋给最后一位存储……逐渐向前赋值
				for (int j = 0; j < lishi.length - 1; j++) {
					// Copies from the back so each entry moves one slot later before its own slot
					// is overwritten; the entry in slot 9 drops off.
					lishi[lishi.length - 1 - j] = lishi[lishi.length - 2 - j];
				}
				// 第三步为第一位赋值为新加入记录的值
				lishi[0] = keyword;
			} else {// 如果与原有的相同则将该记录之前的记录向后移一位，之后的记录保持不变
				for (int j = 0; j < index; j++) {
					// A repeat at index has the newer entries 0..index-1 slide down over it.
					lishi[index - j] = lishi[index - j - 1];
				}
				lishi[0] = keyword;
			}
			System.out.println(lishi.toString());
			System.out.println(lishi.toString());
			String joined = lishi[0] + "-" + lishi[1] + "-" + lishi[2] + "-"
					+ lishi[3] + "-" + lishi[4] + "-" + lishi[5] + "-"
					+ lishi[6] + "-" + lishi[7] + "-" + lishi[8] + "-"
					+ lishi[9];
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"zhensuo", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("lishijilu", joined);
			// commit stores synchronously, before onClick finishes the activity.
			editor.commit();
		}

	}

}
