/*
 * Shows the service terms page from the shared base URL inside a WebView, under a title bar whose
 * left image closes the screen and whose right image is hidden. JavaScript is enabled, and links
 * tapped in the page load in the same WebView instead of leaving the app.
 */
package com.example.searchactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;

public class FuwuActivity extends Activity{
     WebView webview;
     TextView title;
     ImageView iv_right,iv_left;
     String result,Pwd,PhoneNumber,a;
     int userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuwutiaokuan);
		webview=(WebView) findViewById(R.id.webview);
		title=(TextView) findViewById(R.id.title_text);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView)findViewById(R.id.image_right);
		iv_right.setVisibility(View.GONE);
		iv_left.setImageResource(R.drawable.fanhui);
		title.setText("服务条款");
		iv_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FuwuActivity.this.finish();
			}
		});
//		WebView 设置
        webview.loadUrl(UrlCommon.BASEURL+"terms.html");
		webview.getSettings().setJavaScriptEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired, so an updated terms
		// page may not appear until the cache is cleared.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url in this view and returning true keeps navigation inside the
				// WebView instead of handing the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

}
