/*
 * Province picker: parses the "json" extra with Gson, lays out each province name as a tappable
 * label in a flow layout, and returns the tapped name to the caller. The "qufen" extra picks the
 * result: 1 or 2 return the name under the "sheng" extra with that same result code and finish;
 * any other value, including the default 0, makes taps do nothing.
 */
package com.elrovex.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.jiankang.ShengsInfo;
import com.elrovex.activity.zhaoyisheng.FinddoctorActivity;
import com.elrovex.activity.zhaozhensuo.FindClinicActivity;
import com.elrovex.clinic.R;
import com.elrovex.view.XCFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ShengfenActivity extends Activity {
	XCFlowLayout xCFlowLayout;
	ShengsInfo sheng;
	List<ShengsInfo.Sheng> shengs;
	Gson gson;
	GsonBuilder builder;
	ImageView iv_left, iv_right;
	TextView title_text;
	int qufen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shengfen);
		builder = new GsonBuilder();
		gson = builder.create();
		Intent intent = getIntent();
		String json = intent.getStringExtra("json");
		sheng = gson.fromJson(json, ShengsInfo.class);
		qufen = intent.getIntExtra("qufen", 0);
		shengs = sheng.getObj();
		// An object without a list still opens, just with no labels.
		if (shengs == null) {
			shengs = new ArrayList<ShengsInfo.Sheng>();
		}
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("选择省份");
		iv_left.setImageResource(R.drawable.fanhui);
		iv_right.setVisibility(View.GONE);

		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShengfenActivity.this.finish();
			}
		});

		xCFlowLayout = (XCFlowLayout) findViewById(R.id.flowlayout);

		// One params object is shared by every label, so all get 25 horizontal and 12 vertical
		// margins.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 25;
		lp.rightMargin = 25;
		lp.topMargin = 12;
		lp.bottomMargin = 12;
		for (int i = 0; i < shengs.size(); i++) {
			TextView view = new TextView(this);
			view.setText(shengs.get(i).getName());
			view.setGravity(Gravity.CENTER);
			view.setTextSize(13);
			view.setBackgroundResource(R.drawable.mbyj);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the label text rather than an index, so the returned value is exactly
					// the province name shown.
					String name = ((TextView) v).getText().toString();
					if (qufen == 1) {
						// The named activity class only labels the result intent; setResult
						// delivers it to whichever activity started this one for a result.
						Intent intent = new Intent(ShengfenActivity.this,
								FinddoctorActivity.class);
						intent.putExtra("sheng", name);
						ShengfenActivity.this.setResult(1, intent);
						ShengfenActivity.this.finish();
					} else if (qufen == 2) {
						Intent intent = new Intent(ShengfenActivity.this,
								FindClinicActivity.class);
						intent.putExtra("sheng", name);
						ShengfenActivity.this.setResult(2, intent);
						ShengfenActivity.this.finish();
					}
				}
			});
			xCFlowLayout.addView(view, lp);
		}

	}

}
