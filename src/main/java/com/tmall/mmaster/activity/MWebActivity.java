/*
 * Shows a single page in an MWebView, taking the url and an optional title from the launching
 * intent. The title bar shows the intent title when one is given; otherwise the view and chrome
 * clients report the page title through setPageTitle. Lifecycle and activity-result callbacks are
 * forwarded to the web view, and the back key walks the page history before leaving.
 */
package com.tmall.mmaster.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebViewClient;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.webview.MWebView;

public class MWebActivity extends BaseActivity {

	private TextView titleView;
	private MWebView mWebView;
	private Typeface typeface;
	private String title;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		typeface = Typeface.createFromAsset(getAssets(), "tae_sdk_plugins/msficonfont.ttf");
		Intent intent = getIntent();
		if(intent!=null){
			String titleS = intent.getStringExtra("title");
			if(!TextUtils.isEmpty(titleS))
				title = titleS;
			String urlS = intent.getStringExtra("url");
			if(!TextUtils.isEmpty(urlS))
				url = urlS;
		}
		initTitleView();
		initBodyView();
	}

	private void initTitleView() {
		Button btn = (Button) findViewById(R.id.l_bt);
		btn.setVisibility(View.VISIBLE);
		btn.setTypeface(typeface);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		titleView = (TextView) findViewById(R.id.title_name);
		if(!TextUtils.isEmpty(title))
			titleView.setText(title);
		btn = (Button) findViewById(R.id.r_bt);
		btn.setVisibility(View.GONE);
	}
	public void setPageTitle(String title){
		// An intent title always wins: page titles fill the bar only when none was passed, and
		// empty page titles are ignored.
		if(TextUtils.isEmpty(this.title)&&!TextUtils.isEmpty(title))
			titleView.setText(title);
	}
	private void initBodyView() {
		mWebView = (MWebView) findViewById(R.id.mweb);
		mWebView.setWebViewClient(new WVWebViewClient(this) {
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				setPageTitle(webView.getTitle());
			}

		});
		mWebView.setWebChromeClient(new WVWebChromeClient(this) {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setPageTitle(title);
			}
		});
		loadUrl(url);
	}
	public void loadUrl(String url){
		if (TextUtils.isEmpty(url))
			return;
		// Protocol-relative links such as //host/path are loaded with an https: prefix, and an
		// empty url loads nothing.
		if (url.startsWith("//"))
			url = "https:" + url;
		mWebView.superLoadUrl(url);
	}


	@Override
	public void back() {
		finish();
	}
	
	@Override
	protected void onPause() {
		mWebView.onPause();
		super.onPause();
	};
	@Override
	protected void onResume() {
		mWebView.onResume();
		super.onResume();
	};

	@Override
	protected void onDestroy() {
		// Teardown order: hide the view, drop its child views, destroy it, and then release the
		// field before the activity is destroyed.
		mWebView.setVisibility(View.GONE);
		mWebView.removeAllViews();
		mWebView.destroy();
		mWebView = null;
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mWebView.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the web history while any remains; only after that does the activity
		// handle the key and close.
		if (keyCode == KeyEvent.KEYCODE_BACK &&mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
}
