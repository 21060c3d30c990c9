/*
 * Hosts a login-flow web page in a WVUCWebView and reports the outcome back to the login process.
 * onCreate reads the URL, token, scene, security id and other extras from the launching Intent and
 * appends a callback parameter to the URL. It then creates the web view, inflates the layout,
 * wires the title bar, settings and clients, and finally loads the page. LoginWebViewClient sends
 * each navigation to UrlTokenLogin.handleUrl along with the stored token, scene and security id,
 * and LoginWebChromeClient copies page titles into the title bar. Leaving through the back key or
 * back button broadcasts a cancel action and finishes; onDestroy tears the web view down once and
 * resets UrlTokenLogin's login flag.
 */
package com.ali.user.mobile.login.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.taobao.windvane.extra.uc.WVUCWebChromeClient;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.app.init.Debuggable;
import com.ali.user.mobile.base.BaseActivity;
import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.webview.WindVaneWebViewActivity.WebUrlHelper;
import com.alibaba.analytics.a.l;
import com.uc.webview.export.WebSettings;
import com.uc.webview.export.WebView;
import com.uc.webview.export.e;
import com.uc.webview.export.g;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Properties;

public class PlaceHolderActivity extends BaseActivity {

	protected static final String TOWINDVANE = "aliusersdkwindvane=openwindvane";
	/**
	 * addCallBack appends this value as the "callback" query parameter unless the URL already
	 * contains it anywhere.
	 */
	protected static final String CALLBACK = "https://www.alipay.com/webviewbridge";

	private static String Tag = "login.PlaceHolderActivity";
	protected RelativeLayout mAPRelativeLayout;
	protected AUTitleBar mAPTitleBar;
	protected ProgressBar mProgressBar;

	protected WVUCWebView mWebView;
	protected String mToken;
	protected String mUrl;
	protected String mSecurityId;
	protected String mLoginId;
	protected String mScene;
	protected int WindVaneRequest = 0;
	/**
	 * When false, LoginWebChromeClient.onReceivedTitle leaves the title bar text unchanged.
	 */
	public boolean allowReadTitle = true;
    protected boolean isFromAccount;
    protected String mLoginType;

	private Activity mActivity;
	private Context mContext;

	/**
	 * The title bar's right button opens a new PlaceHolderActivity, passing this value as its
	 * "UrlKey" extra.
	 */
	private String mHelperUrl;
	protected WebUrlHelper urlHelper;

	protected boolean mNick = false;
	/**
	 * Makes onDestroy tear the web view down at most once; the finally block clears it even when
	 * teardown throws.
	 */
	private boolean isWebviewAlive = true;
	/** 在展示ssl错误提醒的对话框时加锁 */
	private boolean firstAlert = true;
	/** 是否继续浏览，是否无视证书错误 */
	private boolean proceed = false;

    private LoginParam ssoLoginParam;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All extras are read inside one try block, so if one read throws (for example a
		// ClassCastException on "loginParam"), the fields after it keep their defaults and the
		// activity still goes on with whatever was read.
		try {
			mToken = getIntent().getStringExtra("UrlToken");
			mUrl = getIntent().getStringExtra("UrlKey");
			mUrl = addCallBack(mUrl);
			mSecurityId = getIntent().getStringExtra("securityId");
			mLoginId = getIntent().getStringExtra("UrlLoginId");
			mScene = getIntent().getStringExtra("UrlScene");
            isFromAccount = getIntent().getBooleanExtra("UrlFromAccount", false);
            mLoginType = getIntent().getStringExtra("UrlLoginType");
            ssoLoginParam = (LoginParam) getIntent().getSerializableExtra("loginParam");
		} catch (Exception e) {
			e.printStackTrace();
		}

		mContext = this;
		mActivity = this;
		urlHelper = new WebUrlHelper();

		// The web view must exist before setContentView, because afterSetContentView calls init,
		// which adds mWebView to the inflated container; creating it any later would make that
		// addView call fail.
		createWebView();

		setContentView(R.layout.aliuser_webview);

		// This step looks views up by id, so it only works after the layout has been set.
		afterSetContentView();
	}

	public AUTitleBar getmAPTitleBar() {
		return mAPTitleBar;
	}

	private void afterSetContentView() {
		mAPTitleBar = (AUTitleBar) findViewById(R.id.titleBar);
		// The helper-page button is wired only on API 17 and above, the same range in which
		// onPageFinished injects the helper-URL script.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mAPTitleBar.setRightButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PlaceHolderActivity.this,
							PlaceHolderActivity.class);
					intent.putExtra("UrlKey", mHelperUrl);
					startActivity(intent);
				}
			});
		}
		mAPRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_webview);
		mProgressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
		// init relies on mAPTitleBar and mAPRelativeLayout already being found, since it hides the
		// generic title button and adds the web view to the container.
		init();
		initBackButton();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// The back key is consumed and treated as a cancel, so the default back handling cannot
		// finish the activity without sending the cancel broadcast.
		case KeyEvent.KEYCODE_BACK:
			cancleOperation();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			 break;
		}
		return ret;
	}

	/**
	 * Shared by the back key and the title bar back button; result code 0 equals
	 * Activity.RESULT_CANCELED, and the local broadcast reaches only receivers registered inside
	 * this process.
	 */
	public void cancleOperation() {
		//返回错误码
		setResult(0);
		// 发送广播，结束登陆流程
		LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).sendBroadcast(
		 	new Intent("com.ali.user.sdk.webview.cancel"));
		finish();
	}

	/**
	 * 是否是跳转协议画面
	 * @param url 需要判断的url
	 * @return true 是跳转协议的url
	 */
	private boolean isProtocalUrl(String url) {
		// Uses a prefix match, so URLs that carry query strings still match; a null url throws
		// NullPointerException.
		return url.startsWith("http://ab.alipay.com/agreement/contract.htm")
				|| url.startsWith("http://www.taobao.com/go/chn/member/agreement.php");
	}

	/**
	 * 添加 callback 参数
	 */
	public String addCallBack(String url) {
		if (url != null && url.indexOf(CALLBACK) < 0) {
			if (url.indexOf("?") > -1) {
				url += "&callback=" + CALLBACK;
			} else {
				url += "?callback=" + CALLBACK;
			}
		}
		return url;
	}

	/**
	 * 创建WebView
	 */
	protected void createWebView() {
		mWebView = new WVUCWebView(this);
		RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Match-parent params let the web view fill the whole RelativeLayout once init adds it.
		mWebView.setLayoutParams(linearLayout);
	}

	/**
	 * 初始化WebView
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void init() {
		mAPRelativeLayout.addView(mWebView);
		mWebView.setVerticalScrollbarOverlay(true);
		// initTitleBar ignores its argument and only hides the generic button.
		initTitleBar(mUrl);
	   WebSettings setting = mWebView.getSettings();
	   setting.f(false);
	   setting.g(true);
	   setting.e(false);
	   setting.k(false);
	   setting.i(true);
	   // getDir creates the app-private "cache" directory if it is missing and returns it.
	   setting.b(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());//缓存路径
	   setting.d(true);
	   setting.h(true);
	   setting.a(-1);
	   setting.c(false);

		// 通过反射开启 dom storage
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			try {
				Method method = mWebView.getSettings().getClass()
						.getMethod("setDomStorageEnabled", new Class[] { boolean.class });
				
				if (null != method) {
					method.invoke(mWebView.getSettings(), true);
				}
			} catch (Exception e) {
				AliUserLog.e(Tag, "2.2 setDomStorageEnabled Failed!", e);
			}
		}

		// Both clients are installed before the URL loads, so the very first navigation, title and
		// page-finished callbacks already pass through them.
		setWebChromClient();
		setWebViewClient();
		// A failure to remove any of these named interfaces is printed and does not stop the page
		// from loading.
		try {
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			mWebView.removeJavascriptInterface("accessibility");
			mWebView.removeJavascriptInterface("accessibilityTraversal");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// webViewLoadUrl skips a null or empty URL, so a missing "UrlKey" leaves the page blank.
		webViewLoadUrl(mUrl);
	}

	/**
	 * 加载Back按键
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
	 * 隐藏标题栏通用按钮
	 * @param url  URL地址
	 */
	private void initTitleBar(String url) {
		mAPTitleBar.setGenericButtonVisiable(false);
	}

	/**
	 * 加载URL地址
	 * @param url  URL地址
	 */
	private void webViewLoadUrl(String url) {
		if (!TextUtils.isEmpty(url))
			mWebView.loadUrl(url);
	}

	/**
	 * 设置WebChromeClient
	 */
	private void setWebChromClient() {
		mWebView.setWebChromeClient(new LoginWebChromeClient(this));
	}

	/**
	 * 设置新的WebViewClient
	 */
	private void setWebViewClient() {
		mWebView.setWebViewClient(new LoginWebViewClient(this));
	}

	/**
	 * Passes loginCls as the receiver, which reflection ignores for static methods; it returns
	 * null when method is null or when invoke throws, and because the cast to T is unchecked, a
	 * wrong type only fails at the caller's assignment.
	 */
	public static <T> T invokeMethod(Class loginCls, Method method,
			Object... args) {
		T ret = null;
		if (method != null) {
			try {
				ret = (T) method.invoke(loginCls, args);
			} catch (Exception e) {
				AliUserLog.e(Tag, "invokeMethod error", e);
			}
		}
		return ret;
	}

	@SuppressLint("NewApi")
	protected boolean overrideUrlLoading(WebView view, String url) {

		// Returning true tells LoginWebViewClient the URL is consumed; false makes it fall back to
		// the superclass.
		return UrlTokenLogin.handleUrl(url, mContext, mActivity, urlHelper, mToken, mScene, mSecurityId);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on resultCode rather than requestCode. RESULT_OK and unrecognised codes go
		// to the web view, 721 closes this screen, and 720 loads the "windvane" extra, which loads
		// nothing if that extra is missing or empty.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (mWebView != null) {
					mWebView.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case 721:
				finish();
				break;
			case 720:
					webViewLoadUrl(data.getStringExtra("windvane"));
				break;
			default:
				if (mWebView != null) {
					mWebView.onActivityResult(requestCode, resultCode, data);
				}
				break;
		}
		if (Debuggable.isDebug()) {
			AliUserLog.d(Tag, "call onActivityResult");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Teardown order: detach from the container, remove children, hide, then destroy.
		if (isWebviewAlive) {
			try {
				mAPRelativeLayout.removeView(mWebView);
				mWebView.removeAllViews();
				mWebView.setVisibility(View.GONE);
				mWebView.destroy();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				isWebviewAlive = false;
			}
		}
		// Runs on every destroy, even when web view teardown failed or had already been done.
		UrlTokenLogin.resetLoginFlag();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (mWebView != null)
			mWebView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mWebView != null)
			mWebView.onResume();
		super.onResume();
	}


	/**
	 * Holds the activity through a WeakReference so the client does not keep a destroyed activity
	 * reachable; each callback checks for null before using it.
	 */
	static class LoginWebViewClient extends WVUCWebViewClient {
		WeakReference<PlaceHolderActivity> reference;

		public LoginWebViewClient(PlaceHolderActivity activity){
			super(activity);
			reference = new WeakReference<PlaceHolderActivity>(activity);
		}

		/* 这个是复写的重新加载其他链接的时候回调的接口，需要重载的获得点击的链接  */
		@SuppressLint("NewApi")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			PlaceHolderActivity activity=reference.get();
			boolean handle = false;
			if(activity!=null) {
				try {
					// An exception thrown while handling the URL is logged along with that URL and
					// treated as not handled, so the superclass still gets the navigation.
					handle = activity.overrideUrlLoading(view, url);
				} catch (Exception e) {
					AliUserLog.e("PlaceHolderActivity", "webview内跳转地址有问题"+url, e);
				}
			}
			if (!handle) {
				handle = super.shouldOverrideUrlLoading(view, url);
			}
			return handle;
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(final WebView view, final g handler, final SslError error) {
			AliUserLog.e("PlaceHolderActivity", "已忽略证书校验的错误！");
			// The error is reported to the analytics tracker as "Event_ReceivedSslError", carrying
			// the page URL and the app key when each is present.
			Properties pro = new Properties();
			if (view.getUrl() != null) {
				pro.setProperty("url", view.getUrl().toString());
			}

			if (!TextUtils.isEmpty(DataProviderFactory.getDataProvider().getAppkey())) {
				pro.setProperty("appName", DataProviderFactory.getDataProvider().getAppkey());
			}

			UTHitBuilders.UTCustomHitBuilder hitBuilder = new UTHitBuilders.UTCustomHitBuilder("Event_ReceivedSslError");
			hitBuilder.setProperties(l.a(pro));
			UTAnalytics.getInstance().getDefaultTracker().send(hitBuilder.build());

			final PlaceHolderActivity activity=reference.get();
			// A dialog appears when the activity is gone, no dialog has been shown yet, or the
			// user last chose confirm. Example: on the first error the user picks cancel, so
			// proceed becomes false and firstAlert is false; the next error then skips the dialog
			// and goes to super. Had the user chosen confirm instead, each later error would show
			// the dialog again.
			if (activity == null || activity.firstAlert || activity.proceed) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				String message = view.getContext().getResources().getString(R.string.ssl_error_info);
				builder.setPositiveButton(view.getContext().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						handler.a();
						if(activity!=null) {
							activity.proceed = true;
						}
					}
				});
				builder.setNeutralButton(view.getContext().getResources().getString(R.string.confirm_cancel), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						handler.b();
						if(activity!=null) {
							activity.proceed = false;
						}
					}
				});
				try{
					AlertDialog dialog = builder.create();
					dialog.setTitle(view.getContext().getResources().getString(R.string.ssl_error_title));
					dialog.setMessage(message);
					dialog.show();
					// firstAlert is cleared only after show() succeeds, so a failed show lets the
					// next error try the dialog again.
					if(activity!=null) {
						activity.firstAlert = false;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

			} else {
				super.onReceivedSslError(view, handler, error);
			}
		}
	
		/**
		 * 加载页面开始事件
		 * @param view          WebView
		 * @param url           URL地址
		 * @param favicon       Favicon
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			PlaceHolderActivity activity=reference.get();
			if(activity!=null)
				activity.mAPTitleBar.setSwitchContainerVisiable(false);
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 加载页面结束事件
		 * @param view  WebView
		 * @param url   URL地址
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if (Debuggable.isDebug()){
				AliUserLog.d(Tag, "url= onPageFinished "+url);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (Debuggable.isDebug()) {
					AliUserLog.d(Tag, "url= onPageFinished load url" + url);
				}
				// The script reads the hidden input "aliusersdkHelperURL" and passes its value, or
				// null when the input is absent, to window.HelperPageHandler.setUrl; the script's
				// try/catch swallows errors such as a missing bridge object.
				view.loadUrl("javascript:try{var hideUrlInput = document.getElementById('aliusersdkHelperURL'); if (hideUrlInput != null) window.HelperPageHandler.setUrl(hideUrlInput.value);else window.HelperPageHandler.setUrl(null);}catch(e){}");
			}

			PlaceHolderActivity activity=reference.get();
			// The progress bar is hidden once a page finishes loading.
			if (activity != null && activity.mProgressBar != null)
				activity.mProgressBar.setVisibility(View.GONE);

			super.onPageFinished(view, url);
		}
	}
	/**
	 * LoginWebChromeClient
	 */
	static class LoginWebChromeClient extends WVUCWebChromeClient {

		/**
		 * Weak reference for the same reason as in LoginWebViewClient.
		 */
		WeakReference<PlaceHolderActivity> reference;

		public LoginWebChromeClient(PlaceHolderActivity activity){
			super(activity);
			reference = new WeakReference<PlaceHolderActivity>(activity);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			PlaceHolderActivity activity=reference.get();
			// The page title is copied only while the activity is alive and allowReadTitle is
			// true; the superclass is called either way.
			if(activity!=null&&activity.allowReadTitle)
				activity.mAPTitleBar.setTitleText(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsPrompt(WebView webview, String url, String message, String defaultValue, e result) {
			return super.onJsPrompt(webview, url, message, defaultValue, result);
		}

	}
}
