/*
 * Shows a static doctor detail screen by inflating one layout; it loads no data and reads nothing
 * from its launching Intent.
 */
package com.example.searchactivity;

import android.app.Activity;
import android.os.Bundle;

import com.elrovex.clinic.R;

/**
 * 医生详情界面
 *
 */
public class DocIntroductionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_doctorintroduction);
	}
}
