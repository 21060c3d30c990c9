/*
 * Hosts a WindVane/UC web view for a login page and turns certain navigations into activity
 * results. onCreate takes the URL and securityId from saved state or from the launching intent,
 * builds the web view and registers the "Verify" plugin. It then inflates the layout, and init
 * applies settings, attaches the two client classes and loads the URL. Each navigation passes
 * through LoginWebViewClient into overrideUrlLoading, which may finish with result 258, 720 or
 * 721, send an sms intent, or start HtmlActivity. Back key and title-bar back both finish with
 * RESULT_CANCELED, and onDestroy restores the user agent, tears the view down once and unregisters
 * the plugin.
 */
package com.ali.user.mobile.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.taobao.windvane.extra.uc.WVUCWebChromeClient;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;
import android.taobao.windvane.fragment.WVWebViewFragment;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.base.BaseActivity;
import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.utils.BundleUtil;
import com.ali.user.mobile.utils.UTUtil;
import com.ali.user.mobile.windvane.SecurityGuardBridge;
import com.uc.webview.export.WebSettings;
import com.uc.webview.export.WebView;
import com.uc.webview.export.g;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Properties;

public class WindVaneWebViewActivity extends BaseActivity {
	/**
	 * Only the authority and path of this URL are compared by WebUrlHelper; its scheme and query
	 * play no part.
	 */
	protected static final String CALLBACK = "https://www.alipay.com/webviewbridge";
	/**
	 * Both close markers are matched as plain substrings anywhere in the URL, so they may sit in
	 * the query, the path or a fragment.
	 */
	protected static final String WINDVANECLOSEW = "aliusersdkwindvane=closeW";
	protected static final String WINDVANECLOSEALL = "aliusersdkwindvane=closeAll";
	
	protected AUTitleBar mAPTitleBar;
	protected RelativeLayout mAPRelativeLayout;
	protected WebUrlHelper urlHelper;
	protected WVUCWebView webview;
	protected String mUrl;
	protected String mCurrentUrl;
	protected String mSecurityId;
	
	private String Tag = "WindVaneWebViewActivity";

	/**
	 * Holds the web view's default user agent before the suffix is added; onDestroy writes it
	 * back.
	 */
	private String curUA;
	/**
	 * Ensures onDestroy's teardown runs at most once; it turns false even when the teardown
	 * throws.
	 */
	private boolean isWebviewAlive = true;
	/**
	 * Read by LoginWebChromeClient on every received title; false leaves the title bar untouched.
	 */
	public boolean allowReadTitle = true;
	/**
	 * Chooses where a page title goes: false puts it on the back button text, true puts it in the
	 * title text.
	 */
	protected boolean mNick = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try {
			// Saved state wins over the intent, so a recreated activity reopens the last visited
			// URL rather than the launch URL. If a cast fails, the exception is only printed, the
			// fields stay null, and init loads nothing.
			if (savedInstanceState != null) {
				mCurrentUrl = (String) savedInstanceState.getSerializable("URL");
				mUrl = mCurrentUrl;
				mSecurityId = (String) savedInstanceState.getSerializable("securityId");
			} else {
				Intent intent = getIntent();
				mUrl = intent.getStringExtra(WVWebViewFragment.URL);
				mCurrentUrl = mUrl;
				mSecurityId = intent.getStringExtra("securityId");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		urlHelper = new WebUrlHelper();
		// The web view is created here but only added to the layout in init, which needs
		// mAPRelativeLayout looked up first.
		webview = new WVUCWebView(this);
				
		// Registration is by name and global to WVPluginManager; onDestroy unregisters the same
		// name.
		WVPluginManager.registerPlugin("Verify", SecurityGuardBridge.class);
		
		RelativeLayout.LayoutParams windvaneParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webview.setLayoutParams(windvaneParams);
		setContentView(R.layout.aliuser_windvane);
		afterSetContentView();
	}

	private void afterSetContentView() {
		mAPTitleBar = (AUTitleBar) findViewById(R.id.titleBar_windvane);
		mAPRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_windvane);

		// Must follow the findViewById calls, because init adds the web view to mAPRelativeLayout
		// and title callbacks use mAPTitleBar.
		init();

		// add back button functionality to the back button on titlebar
		initBackButton();
	}

	@SuppressLint("SetJavaScriptEnabled") protected void init() {
		mAPRelativeLayout.addView(webview);
		webview.setVerticalScrollbarOverlay(true);
		WebSettings settings = webview.getSettings();
		
		settings.f(false);	
		settings.g(true);
		settings.e(false);//setDatabaseEnabled
		settings.k(false);
		settings.i(true);// 使能Dom storage API
		settings.b(getApplicationContext().getDir("cache", 0).getPath());//设置数据库缓存路径
		settings.d(true);//setJavaScriptEnabled
		settings.h(true);//relax the same orign policy
		settings.a(-1);//setCacheMode:LOAD_DEFAULT
		settings.c(false);//close file access
		
		// 设置在webview上的固定UA
		try {
			// For a default agent "X" the result is "X Login.WebView"; if this throws, curUA may
			// stay null and onDestroy then skips restoring it.
			curUA = webview.getUserAgentString();
			settings.d(curUA + " Login.WebView");
		} catch (Exception e) {
		}

		// DomStorage setting via reflection
		if (android.os.Build.VERSION.SDK_INT >= 7) {
			// Reflection failures are logged and swallowed, so page loading still goes ahead.
			try {
				Method m = webview.getSettings().getClass()
						.getMethod("setDomStorageEnabled", Boolean.TYPE);
				if (m != null) {
					m.invoke(webview.getSettings(), true);
				}
			} catch (Exception e) {
				AliUserLog.e(Tag, "2.2 setDomStorageEnabled Failed!");
			}
		}

		setWebChromClient();// 辅助Html
		setWebViewClient();// 帮助WebView处理各种通知、请求事件

		try {
			// Runs after both clients are attached and before the first load; a failure is only
			// printed.
			webview.removeJavascriptInterface("searchBoxJavaBridge_");
			webview.removeJavascriptInterface("accessibility");
			webview.removeJavascriptInterface("accessibilityTraversal");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After recreation mUrl equals the saved mCurrentUrl, so the last visited page is loaded.
		webViewLoadUrl(mUrl);
	}
	
	
	private void webViewLoadUrl(String url) {
		// A null or empty URL leaves the web view blank without error.
		if (!TextUtils.isEmpty(url)) {
			webview.loadUrl(url);
		}
	}

	private void setWebChromClient() {
		webview.setWebChromeClient(new LoginWebChromeClient(this));
	}

	private void setWebViewClient() {
		webview.setWebViewClient(new LoginWebViewClient(this));
	}

	/**
	 * 静态内部类LoginWebViewClient处理webview事件
	 */
	static class LoginWebViewClient extends WVUCWebViewClient {
		/**
		 * A weak reference keeps the client from holding a finished activity; once it is cleared,
		 * every URL falls back to the base client.
		 */
		WeakReference<WindVaneWebViewActivity> reference;
		
		public LoginWebViewClient(WindVaneWebViewActivity activity) {
			super(activity);
			reference = new WeakReference<WindVaneWebViewActivity>(activity);
		}

		//webview内跳转的地址中含有许多的其他信息，需要获取并进行相应的处理
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			boolean bool = false;
			WindVaneWebViewActivity activity = reference.get();
			if (activity != null) {
				try {
					// 处理从webview内跳转得到的额外信息
					bool = activity.overrideUrlLoading(view, url);
				} catch (Exception e) {
					AliUserLog.e("WebViewActivity", "webview内跳转地址有问题" + url);
				}
			}
			// Unhandled URLs return the base client's decision; handled ones return true.
			if (!bool) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			return bool;
		}

		@Override
		public void onReceivedSslError(WebView view, g handler,
				SslError error) {
			AliUserLog.e("WebViewActivity", "已忽略证书校验的错误！");
			try {
				// The reported event carries the page URL and the app key, each only when present;
				// reporting errors are printed and don't stop the callback.
				Properties prop = new Properties();
				if (view.getUrl() != null) {
					prop.setProperty("url", view.getUrl());
				}
				if (!TextUtils.isEmpty(DataProviderFactory.getDataProvider().getAppkey())) {
					prop.setProperty("appName", DataProviderFactory.getDataProvider().getAppkey());
				}
				UTUtil.sendUT("Event_ReceivedSslError", prop);
			} catch(Exception e) {
				e.printStackTrace();
			}
			if(DataProviderFactory.getDataProvider().getEnvType() == 1) {
				handler.a();
			} else {
				super.onReceivedSslError(view, handler, error);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	/**
	 * LoginWebChromeClient用于辅助显示HTML的title
	 */
	static class LoginWebChromeClient extends WVUCWebChromeClient {
		WeakReference<WindVaneWebViewActivity> reference;

		// 构造函数
		public LoginWebChromeClient(WindVaneWebViewActivity windVaneWebView) {
			reference = new WeakReference<WindVaneWebViewActivity>(windVaneWebView);
		}

		// 主要辅助webview显示title
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// With the activity gone the title is dropped, but the base client still receives it.
			WindVaneWebViewActivity activity = reference.get();
			if (activity != null) {
				if (activity.allowReadTitle) {
					if (!activity.mNick) {
						activity.mAPTitleBar.setBackButtonText(title);
					} else {
						activity.mAPTitleBar.setTitleText(title);
					}
				}
			}
			super.onReceivedTitle(view, title);
		}

	}

	// 定义匹配类，用于判断添加webview返回结果（）
	public static class WebUrlHelper {
	
		public boolean checkWebviewBridge(String url) {
			Uri uri = Uri.parse(url);
			Uri callback = Uri.parse(CALLBACK);
			return TextUtils.equals(callback.getAuthority() + callback.getPath(),
					uri.getAuthority() + uri.getPath());
		}
	}

	/**
	 * 处理webview的地址，并返回布尔值，处理成功为true
	 * @param webview
	 * @param url
	 * @return boolean
	 */
	@SuppressLint("NewApi") protected boolean overrideUrlLoading(WebView webview, String url) {
		// Every URL is recorded, handled or not, so onSaveInstanceState keeps the latest page.
		mCurrentUrl = url;
		Bundle bundle = null;
		Uri uri = Uri.parse(url);
		bundle = BundleUtil.serialBundle(uri.getQuery());
		// A URL without a query gives an empty bundle, so the lookups below return null instead of
		// throwing.
		if (bundle == null) {
			bundle = new Bundle();
		}
		
		String regOtherWebView = bundle.getString("havana_mobile_reg_otherWebView");
		
		boolean result = false;
		// Branch order decides ties: sms first, then the bridge, closeW, closeAll and finally the
		// otherWebView flag.
		if (url.startsWith("sms:")) {
			try {
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
			} catch (Exception e) {
				AliUserLog.e("WebViewActivity", "sms exception" + url);
			}
			result = true;
		} else if (urlHelper.checkWebviewBridge(url)) {
			if (!TextUtils.isEmpty(mSecurityId)) {
				// securityId is passed back with the result so the caller gets it along with the
				// query values.
				bundle.putString("securityId", mSecurityId);
			}
			String action = bundle.getString("action");
			// Only a missing or "quit" action finishes with 258; any other action returns false
			// and the base client handles the bridge URL.
			if (TextUtils.isEmpty(action) || "quit".equals(action)) {
				try {
					// The query values are put onto the launching intent, which is then returned
					// as the result data.
					setResult(258, getIntent().putExtras(bundle));
				}catch(Exception e) {
					e.printStackTrace();
				}
				finish();
				result = true;
			}
		} else if (url.contains(WINDVANECLOSEW)) {
			Intent intent = new Intent();
			// Result 720 hands the whole closing URL back under the "windvane" extra.
			intent.putExtra("windvane", url);
			setResult(720, intent);
			finish();  
			result = true;
		} else if (url.contains(WINDVANECLOSEALL)) {
			Intent intent1 = new Intent();
			intent1.putExtra("result", "My name is windvanecloseall");
			setResult(721, intent1);
			finish();
			result = true;
		} else if(regOtherWebView != null && "true".equals(regOtherWebView)){
			Intent intent = new Intent();
			intent.setClass(this, HtmlActivity.class);
			intent.putExtra(HtmlActivity.URL, url);
			startActivity(intent);
			result = true;
		}

		return result;
	}
	
	/**
	 * 设置销毁操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never goes back through web history; it always cancels and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancleOperation();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 设置标题栏返回按钮的点击事件
	 */
	protected void initBackButton() {
		mAPTitleBar.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancleOperation();
			}
		});
	}

	/**
	 * 销毁操作
	 */
	protected void cancleOperation() {
		// Shared by the back key and the title-bar button, so both end with the same result.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 监听
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the web view first and then to the base activity; a null web view
		// skips only the first step.
		if (webview != null) {
			webview.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 销毁WebView并卸载插件
	 */
	@Override
	public void onDestroy() {
		if (isWebviewAlive) {
			try {
				// Restores the user agent before destroying, then detaches the view from its
				// parent before destroy() is called.
				WebSettings webSettings = webview.getSettings();
				if(!TextUtils.isEmpty(curUA)) {
					webSettings.d(curUA);
				}
				mAPRelativeLayout.removeView(webview);
				webview.removeAllViews(); // 除去所有的子view
				webview.setVisibility(View.GONE);
				webview.destroy();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				isWebviewAlive = false;
			}
		}
		
		// 卸载
		WVPluginManager.unregisterPlugin("Verify");
		AliUserLog.e(Tag, "destroy windvane activity +  ");
		super.onDestroy();
	}

	/**
	 * 当意外销毁Activity时,则先保存数据
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		AliUserLog.e(Tag, "onSaveInstanceState");
		// Nothing is saved while mCurrentUrl is null; securityId is saved only together with the
		// URL.
		if (mCurrentUrl != null) {
			savedInstanceState.putSerializable("URL", mCurrentUrl);
			savedInstanceState.putSerializable("securityId", mSecurityId);
		}
	}

	/**
	 * 当重新打开Activity时，把保存的数据赋值
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		AliUserLog.e(Tag, "onRestoreInstanceState");
		// Runs after onCreate has already loaded the page, so it only reassigns the fields and
		// doesn't reload.
		mCurrentUrl = (String) savedInstanceState.getSerializable("URL");
		mSecurityId = (String)savedInstanceState.getSerializable("securityId");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs; handling is left to the base class.
		AliUserLog.e(Tag, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	
}
