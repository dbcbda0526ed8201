/*
 * A single screen wraps a WebView. onCreate sets up the title bar and installs the WebViewClient,
 * and only then loads the url extra, so the client already handles the first page.
 */
package com.elrovex.activity.zhenhou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovex.clinic.R;

/**
 * In-app browser: shows the page at the "url" extra; the title bar takes the page's title.
 */
public class WebviewActivity extends Activity {
	WebView webview;
	TextView title;
	ImageView iv_right, iv_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		webview = (WebView) findViewById(R.id.webview);
		title = (TextView) findViewById(R.id.title_text);
		iv_left = (ImageView) findViewById(R.id.image_left);
		iv_right = (ImageView) findViewById(R.id.image_right);
		iv_right.setVisibility(View.GONE);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebviewActivity.this.finish();
			}
		});
		String url = getIntent().getStringExtra("url");
		// JavaScript is switched on before any page loads.
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open in place, and the title follows the page shown.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps each link inside this WebView instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, so the title also follows link taps.
				title.setText(view.getTitle());
			}
		});
		webview.loadUrl(url);
	}

}
