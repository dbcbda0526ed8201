/*
 * Shows the terms page as a gate before registration. The user picks agree or refuse in a radio
 * group; the radio listener recolors the next button, sets its clickability and sets the isagree
 * flag, and the next button's listener reads that flag. Only after agree does a tap on next open
 * RegisterActivity, and the terms screen then finishes so going back from registration skips it.
 */
package com.example.searchactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.mainactivity.RegisterActivity;

public class FuwuActivity2 extends Activity{
     WebView webview;
     TextView title;
     ImageView iv_right,iv_left;
     RadioGroup group;
     RadioButton agreeButton,refuseButton;
     TextView next;
     /**
      * Starts false, so a tap on next before any radio choice does nothing.
      */
     boolean isagree;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuwutiaokuan2);
		webview=(WebView) findViewById(R.id.webview);
		title=(TextView) findViewById(R.id.title_text);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView)findViewById(R.id.image_right);
		iv_right.setVisibility(View.GONE);
		iv_left.setImageResource(R.drawable.fanhui);
		title.setText("服务条款");
		agreeButton=(RadioButton) findViewById(R.id.agree);
		refuseButton=(RadioButton) findViewById(R.id.refuse);
		next=(TextView) findViewById(R.id.next);
		group=(RadioGroup) findViewById(R.id.radio);
		iv_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FuwuActivity2.this.finish();
			}
		});
//		WebView 设置
        webview.loadUrl(UrlCommon.BASEURL+"terms.html");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
//		radio group
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the agree and refuse ids change state; any other checked id, such as -1
				// when the group is cleared, leaves the button and flag as they were.
				if(checkedId==R.id.agree){
					next.setBackgroundColor(Color.parseColor("#D18941"));
					next.setClickable(true);
					isagree=true;
				}else if(checkedId==R.id.refuse){
					next.setBackgroundColor(Color.parseColor("#888888"));
					next.setClickable(false);
					isagree=false;
				}
			}
			
		});
		next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The flag check is needed as well as setClickable, because registering this click
				// listener makes the view clickable, so before any choice a tap still arrives here
				// and is stopped only by isagree.
				if(isagree){
					Intent intent=new Intent(FuwuActivity2.this,RegisterActivity.class);
					startActivity(intent);
					// Finishing after starting registration removes the terms screen from the back
					// stack.
					FuwuActivity2.this.finish();
				}
			}
		});
		
	}

}
