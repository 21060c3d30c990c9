/*
 * Drives the web view for TMCommonWebViewActivity. load() finds the web view and a progress bar in
 * the activity layout, reads the URL and title from the launching Intent, applies view settings
 * and loads the URL. While a page loads, a listener stretches the progress bar across the screen
 * width and then hides it. Lifecycle callbacks forward resume, pause and destroy to the web view.
 * getWebView returns null until load() has run and again after onDestroy.
 */
package com.tmall.mmaster.webview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.BaseActivity;

import java.net.URI;

public class TMCommonWebViewModel extends TMModel {

	private String mUrl;
	private String mSecUrl;
	private boolean mIsSecUrl;
	private String mDataStr;
	private String mDataCharset;
	private boolean mUseWideView;
	private int mInitialScale;
	private String mActionBarTitle;

	private String mUserAgent;
	private int mLoadType;

	private boolean mForceWap;

	/**
	 * Screen width in pixels, read in load(); the progress bar width is a fraction of it.
	 */
	private int screenWith;
	/**
	 * Scaled progress from 0 to 100; once it reaches 100, later progress callbacks are ignored.
	 */
	private int currentProgress;

	protected TMWebView webView;
	protected View progressView;

	public TMCommonWebViewModel(BaseActivity activity) {
		super(activity);
	}

	public void load() {
		WindowManager wm = activity.getWindowManager();
		screenWith = wm.getDefaultDisplay().getWidth();
		progressView = activity.findViewById(R.id.progress_view);
		webView = (TMWebView) activity.findViewById(R.id.common_webview);
		this.webView.setPageModel(this);
		this.webView.setPageLoadProgressListener(progressListener);
		// parseParameterV2 returns false, so the values come from parseParameterV1.
		if (!parseParameterV2()) {
			parseParameterV1();
		}
		final Intent intent = activity.getIntent();
		String preWebTitle = intent.getStringExtra("preWebViewTitle");
		// A non-empty preWebViewTitle extra overrides the title set while parsing.
		if (!TextUtils.isEmpty(preWebTitle)) {
			mActionBarTitle = preWebTitle;
			webView.setPreWebTitle(preWebTitle);
		}
		if (mActionBarTitle != null && activity.getActionBar() != null) {
			activity.getActionBar().setTitle(mActionBarTitle);
		}
		webView.setUseWideViewPort(mUseWideView);
		webView.setInitialScale(mInitialScale);
		// 设置自定义UA
		if (!TextUtils.isEmpty(mUserAgent)) {
			WebSettings settings = webView.getSettings();
			settings.setUserAgentString(mUserAgent);
		}
		loadUrl();
	}

	private TMWebView.ProgressListener progressListener = new TMWebView.ProgressListener() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (currentProgress == 100) {
				return;
			}
			// Trace: 5 is raised to 10, giving 15; 40 gives 60; 70 gives 105, clamped to 100. At
			// 60 on a 1080-pixel screen the bar is 648 pixels wide.
			int progress = newProgress;
			if (newProgress < 10) {
				progress = 10;
			}
			currentProgress = (int) (progress * 1.5f);
			if (currentProgress >= 100) {
				currentProgress = 100;
			}
			float offset = currentProgress / 100f;
			if (!progressView.isShown()) {
				progressView.setVisibility(View.VISIBLE);
			}
			progressView.getLayoutParams().width = (int) (offset * screenWith);
			progressView.requestLayout();
			// 200 ms after completion the bar is hidden and its width reset to 0.
			if (currentProgress == 100) {
				// 进度完成后让进度条消失,并且重置宽度
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						progressView.setVisibility(View.GONE);
						progressView.getLayoutParams().width = 0;
					}
				}, 200);
			}
		}
	};

	private void checkForceWap(String url) {
		try {
			// Sets mForceWap when the forceAllH5 query value trims to "true"; parse errors are
			// swallowed.
			Uri uri = Uri.parse(url);
			if (uri.isHierarchical()) {
				String forceAllH5 = uri.getQueryParameter("forceAllH5");
				if (forceAllH5 != null && "true".equals(forceAllH5.trim())) {
					mForceWap = true;
				}
			}
		} catch (Exception e) {
		}
	}

	public void loadUrl() {
		try {
			// URI.create throws on a null or malformed URL. The exception is logged, and the
			// superLoadUrl call below still runs with the unchanged mUrl.
			final URI uri = URI.create(mUrl);
			String schema = uri.getScheme();
			if (schema == null) {
				mUrl = "http://" + mUrl;
			}
			String url = mUrl;
			Uri uri2 = Uri.parse(url);
			String tmandroidhardware = uri2.getQueryParameter("tmandroidhardware");
			String hardware = uri2.getQueryParameter("hardware");
			if (("1".equalsIgnoreCase(tmandroidhardware) || "true"
					.equalsIgnoreCase(hardware)) && Build.VERSION.SDK_INT >= 11) {
				// Enabled when tmandroidhardware is "1" or hardware is "true" (case-insensitive)
				// and the API level is 11 or higher.
				activity.getWindow().setFlags(16777216, 16777216);// 硬件加速
			}

			String landscape = uri2.getQueryParameter("landscape");
			// landscape=true in the query locks the activity to landscape orientation.
			if (landscape != null && "true".equals(landscape.trim())) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} catch (Exception e) {
			Log.d("TMCommonWebViewModel", e.toString());
		}
		webView.superLoadUrl(mUrl);
	}

	private void parseParameterV1() {
		final Intent intent = activity.getIntent();
		mUrl = intent.getStringExtra("url");
		// Fixed default title; it is replaced when the intent carries preWebViewTitle.
		mActionBarTitle = "发布服务";
		intent.getStringExtra("url");
	}

	private boolean parseParameterV2() {
		return false;
	}

	public TMWebView getWebView() {
		return webView;
	}

	public void release() {

	}

	/**
	 * WebView.onResume and onPause exist from API 11, hence the TargetApi annotation.
	 */
	@Override
	@TargetApi(11)
	protected void onResume() {
		if (webView != null) {
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	@TargetApi(11)
	protected void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Nulled after destroy so later getWebView callers see null instead of a destroyed
			// view.
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
