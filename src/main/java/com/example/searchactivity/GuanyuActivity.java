/*
 * Shows an about screen with a closing back image and a version line built from the version name
 * that the package manager reports for the app's own package.
 */
package com.example.searchactivity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovex.clinic.R;

public class GuanyuActivity extends Activity{
     TextView versionName,title;
     ImageView iv_right,iv_left;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanyu);
		versionName=(TextView) findViewById(R.id.versionName);
		title=(TextView) findViewById(R.id.title_text);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView)findViewById(R.id.image_right);
		iv_right.setVisibility(View.GONE);
		iv_left.setImageResource(R.drawable.fanhui);
		title.setText("关于我们");
		iv_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				GuanyuActivity.this.finish();
			}
		});
		// If the lookup throws, the trace is printed and the version line keeps whatever text it
		// had.
		try {
			String version=getVersionName();
			// For a version name of 1.2 this shows "For Android V1.2 " with a trailing space; a
			// null name appears as "Vnull ".
			versionName.setText("For Android V"+version+" ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示版本信息
	private String getVersionName() throws Exception {
		// 返回包管理
		PackageManager packageManager = getPackageManager();
		// 得到包信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// Flags 0 asks for no extra sections; versionName is part of the basic PackageInfo.
		return packInfo.versionName;
	}
}
