/*
 * Shows a static detail layout, with no data loading or click handling.
 */
package com.elrovex.activity.jiankang;

import android.app.Activity;
import android.os.Bundle;

import com.elrovex.clinic.R;

public class TixiangActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yongyaotixingxiangqing);
	}

}
