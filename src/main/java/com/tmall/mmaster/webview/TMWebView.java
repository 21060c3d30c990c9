/*
 * A WebView built on WVWebView that sets its web settings and user agent when constructed and
 * installs its own chrome and page clients, whose callbacks come back through the protected
 * *Delegate methods. A PluginManager and a JsBridge are created together. The bridge answers JS
 * prompt messages, and pause, resume, destroy and activity results are passed on to the plugins.
 * Back presses are resolved in handlerGoBack, which can first ask the page's own script whether to
 * intercept. Page titles go to the hosting activity's action bar, and registered listeners receive
 * load progress.
 */
package com.tmall.mmaster.webview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.cache.WVCacheManager;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.util.WVNativeCallbackUtil;
import android.taobao.windvane.webview.WVWebView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taobao.login4android.Login;
import com.tmall.mmaster.activity.BaseActivity;
import com.tmall.mmaster.webview.jsbridge.JsBridge;
import com.tmall.mmaster.webview.jsbridge.PluginManager;

import java.util.ArrayList;
import java.util.List;

public class TMWebView extends WVWebView {

    public static final String TAG = TMWebView.class.getSimpleName();

    public static final int UI_EVENT_CHECK_NEW_WEB_INSTANCE = 9015;

    public static final int UI_EVENT_CREATE_NEW_WEB_INSTANCE = 9020;

    /**
     * Load style codes. setLoadStyle stores one of them, and the default is LOAD_STYLE_NORMAL.
     */
    public static final int LOAD_STYLE_NORMAL = 10;
    public static final int LOAD_STYLE_ONCE = 11;
    public static final int LOAD_STYLE_LINKTO_NEW_WEBVIEW = 12;
    /**
     * 触发提示用户登录
     */
    public static final int UI_EVENT_LAUNCH_LOGIN_UI_WITH_WEBLOCK = 9005;

    public static final int UI_EVENT_H5_INTERCEPT = 9014;

    private static long lastInterceptLoginTime = 0L;

    private static final String LOGIN_FLAG = "needClientLogin=true";

    private int loadStyle = LOAD_STYLE_NORMAL;

    /**
     * Built with new String so that the monitor is a distinct object and not the interned literal,
     * which any other code using the same literal could also lock on. getWebViewLock hands it out,
     * and releaseWebViewLock wakes one waiter.
     */
    private String WEBVIEW_LOCK = new String("WEBVIEW_LOCK");

    /**
     * Stays null until the first call to setPageLoadProgressListener, which is why
     * onProgressChangedDelegate checks it for null.
     */
    private List<ProgressListener> mPageLoadProgressListeners; // 页面加载监听
    /**
     * Bound to the main looper, so work posted here runs on the UI thread whichever thread built
     * the view.
     */
    private Handler uiHandler;// ui线程

    private TMModel pageModel;

    protected Context context;

    private TMWebViewChromeClient mWebViewChromeClient;
    private TMWebViewClient mWebViewClient;

    private PluginManager pluginManager;
    private JsBridge jsBridge;

    protected static final String URL_BLANK_PAGE = "about:blank";

    protected String metaData;

    /**
     * Reset to null on every onResume.
     */
    private Intent mlastInterceptIntent; // 上次拦截的页面Entry

    private boolean pluginEnableInSecLink = false;

    /**
     * webviewHelper
     */
    private WebViewHelper mWebViewHelper;

    /**
     * 8 * 1024 * 1024 = 8,388,608 bytes, passed to setAppCacheMaxSize in init.
     */
    private static final int MAX_CACHE_SIZE = 8 * 1024 * 1024;// 8M
    boolean mForceWap;

    private class LoginInfo {
    }

    private class LogoutInfo {
    }

    /**
     * Set through setSecUrl and reported by isLevel1Api.
     */
    private boolean isSecUrl = false;
    /**
     * When non-empty, onPageFinishedDelegate and shouldOverrideUrlLoadingDelegate paint the light
     * grey background.
     */
    String preWebTitle = null;
    /**
     * Set true once the page script has answered a back press, and reset by
     * onPageFinishedDelegate. The script is therefore asked at most once per page load, and later
     * back presses on the same page take the normal navigation path.
     */
    public boolean isHookNativeBackByJs = false;
    /**
     * Turns on the script consultation in handlerGoBack.
     */
    public boolean enableHookNativeBack = false;

    public TMWebView(Context context) {
        super(context);
        init(context);
    }

    public TMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TMWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors. The context field must be assigned before bindJsDelegate,
     * because the PluginManager is built from that field rather than from the parameter.
     */
    private void init(Context context) {
        mWebViewHelper = new WebViewHelper(context, this);

        WebViewSetup.init();

        uiHandler = new Handler(Looper.getMainLooper());
        this.context = context;

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // WebView 参数
        WebSettings mSettings = getSettings();
        mSettings.setSavePassword(false);
        mSettings.setSupportZoom(true);
        mSettings.setBuiltInZoomControls(false);
        mSettings.setJavaScriptEnabled(true);
        // 允许自动打开窗口
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mSettings.setAppCacheMaxSize(MAX_CACHE_SIZE);
        mSettings.setDatabaseEnabled(true);
        mSettings.setGeolocationEnabled(true);
        mSettings.setDomStorageEnabled(true);
        // Runs after the other settings, so the user agent it edits is the one the settings object
        // currently reports.
        assembleWindvaneUA();

        mWebViewChromeClient = new TMWebViewChromeClient(context, this);
        setWebChromeClient(mWebViewChromeClient);

        mWebViewClient = new TMWebViewClient(context);
        setWebViewClient(mWebViewClient);

        bindJsDelegate();
        setUseWideViewPort(true);
        // A scale of 0 leaves the initial zoom to the WebView default, working together with the
        // wide viewport and overview mode turned on just above.
        setInitialScale(0);
    }

    public void setLoadStyle(int loadStyle) {
        this.loadStyle = loadStyle;
    }

    /**
     * Inserts an app tag and version token directly before the "WindVane" marker. This happens
     * only when both values are non-empty, the agent has no such token yet and the marker is
     * present. For example, "... WindVane/8" with tag T and version 1.0 becomes "... AliApp(T/1.0)
     * WindVane/8".
     */
    private void assembleWindvaneUA() {
        WebSettings mSettings = getSettings();
        String appTag = GlobalConfig.getInstance().getAppTag();
        String appVersion = GlobalConfig.getInstance().getAppVersion();
        if (!TextUtils.isEmpty(appTag) && !TextUtils.isEmpty(appVersion)) {
            String ua = mSettings.getUserAgentString();
            if (ua.indexOf("AliApp") == -1) {
                int index0 = ua.indexOf("WindVane");
                if (index0 != -1) {
                    ua = ua.substring(0, index0) + "AliApp(" + appTag + "/" + appVersion + ") "
                        + ua.substring(index0);
                    mSettings.setUserAgentString(ua);
                }
            }
        }
        // Appended on every call, whether or not the insertion above happened. Tag T and ttid X
        // add " T-UA=TANDROID/X", and a second call would add the suffix again.
        mSettings.setUserAgentString(mSettings.getUserAgentString() + " T-UA=" + GlobalConfig.getInstance().getAppTag()
                                     + "ANDROID/" + GlobalConfig.getInstance().getTtid());
    }

    /**
     * 开启宽视口及概览模式
     */
    public void setUseWideViewPort(boolean openWideViewport) {
        // Passing false changes nothing; it does not switch the wide viewport back off.
        if (openWideViewport) {
            WebSettings mSettings = getSettings();
            mSettings.setLoadWithOverviewMode(true);
            mSettings.setUseWideViewPort(true);
        }
    }

    /**
     * Returns true only when the chrome client reported a custom view showing and was told to hide
     * it. handlerGoBack uses this to consume a back press.
     */
    public boolean hideCustomView() {
        boolean hasHideCustomView = false;
        if (mWebViewChromeClient != null && mWebViewChromeClient.isCustomViewShow) {
            mWebViewChromeClient.onHideCustomView();
            hasHideCustomView = true;
        }
        return hasHideCustomView;
    }

    // ////////////////// 各种WebChromeClient 回调处理

    /**
     * 绑定Jsbridge 及Plugin Manager
     */
    private void bindJsDelegate() {
        // Created first because the JsBridge takes the PluginManager as its target.
        pluginManager = new PluginManager(this, context);
        jsBridge = new JsBridge(this, pluginManager);
    }

    /**
     * 向PluginManager 注册对应插件
     * 
     * @param pluginName 插件名称
     * @param pluginClassName 插件类的名字
     */
    public void registerPlugin(String pluginName, String pluginClassName) {
        if (pluginManager != null) {
            pluginManager.registerPlugin(pluginName, pluginClassName);
        }
    }

    // ////////////////// Windvane Manager 生命周期管理
    @Override
    public void onPause() {
        // Plugins are paused before the superclass.
        pluginManager.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        pluginManager.onResume();
        super.onResume();
        mlastInterceptIntent = null;
    }

    @Deprecated
    public void onDestroy() {
        // Native callbacks, the helper and the plugins are torn down before the view is hidden and
        // detached. It calls super.destroy and not destroy, because destroy is overridden to land
        // back here and would recurse.
        WVNativeCallbackUtil.clearAllNativeCallback();
        mWebViewHelper.onDestroy();

        pluginManager.onDestroy();
        setVisibility(View.GONE);
        try {
            // If the view has no parent, the cast-and-remove throws. The catch swallows this so
            // teardown still reaches super.destroy.
            removeAllViews();
            ((ViewGroup)this.getParent()).removeView(this);
        } catch (Exception e) {
        }
        super.destroy();
    }

    @Override
    public void destroy() {
        // Routes every destroy call through onDestroy, so plugin and helper cleanup can't be
        // skipped.
        onDestroy();
    }

    // ////////////////// ActivityResult 回调
    /**
     * 外部Activity OnActivityResult 触发分发<br/>
     * 主要用于接收其他Plugin OnActivityResult 回调
     * 
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Plugins see the result first, then the helper, then the superclass.
        if (pluginManager != null) {
            pluginManager.onActivityResult(requestCode, resultCode, intent);
        }
        if (mWebViewHelper != null) {
            mWebViewHelper.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    protected boolean onJsPromptDelegate(WebView view, String url, String message, String defaultValue,
                                         JsPromptResult result) {
	// The bridge gets the first look at each prompt message. Returning true tells the caller the
	// prompt was consumed and needs no dialog.
	if (jsBridge.callMethod(message)) {
	    return true;
	}
	else if (!checkWindvaneJsEnable(url)) {
	    //prevent the security vulnerability, JS API calls is forbidden in unsafe pages
	    return true;
	}
	else {
	    return false;
	}
    }
    
    private boolean checkWindvaneJsEnable(String url) {
	return true;
    }

    /**
     * WebChromeClient OnProgressChanged 方法回调
     * 
     * @param view
     * @param newProgress
     */
    protected void onProgressChangedDelegate(final WebView view, int newProgress) {
        if (mPageLoadProgressListeners != null) {
            // Listeners are called in the order they were registered.
            for (int i = 0; i < mPageLoadProgressListeners.size(); i++) {
                mPageLoadProgressListeners.get(i).onProgressChanged(view, newProgress);
            }
        }
    }

    /**
     * 注册页面加载进度监听
     */
    public void setPageLoadProgressListener(ProgressListener listener) {
        if (mPageLoadProgressListeners == null)
            mPageLoadProgressListeners = new ArrayList<ProgressListener>();

        // Duplicates are not filtered, so a listener added twice gets every progress value twice.
        // No removal method exists.
        mPageLoadProgressListeners.add(listener);
    }

    /**
     * 页面加载进度监听接口
     */
    public static interface ProgressListener {
        public void onProgressChanged(WebView view, int newProgress);
    }

    /**
     * WebChromeClient OnReceivedTitle 方法回调
     * 
     * @param webview
     * @param title
     */
    protected void onReceivedTitleDelegate(WebView webview, final String title) {
        // Titles equal to "about:blank" are ignored, as are hosts that are not a BaseActivity.
        if (!URL_BLANK_PAGE.equals(title) && context instanceof BaseActivity) {
            android.app.ActionBar actionBar = ((BaseActivity) context).getActionBar();
            if (actionBar != null)
                ((BaseActivity) context).getActionBar().setTitle(title);
        }
    }

    // ////////////////// Otherness
    public void setForceWap(Boolean status) {
        mForceWap = status;
    }

   


    public String getWebViewLock() {
        return WEBVIEW_LOCK;
    }

    public void releaseWebViewLock() {
        try {
            // notify must be called while holding the monitor, so it is wrapped in synchronized.
            // It wakes a single waiting thread.
            synchronized (WEBVIEW_LOCK) {
                WEBVIEW_LOCK.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setPluginEnableInSecLink(boolean enable) {
        this.pluginEnableInSecLink = enable;
    }

    public boolean isPluginEnableInSecLink() {
        return pluginEnableInSecLink;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public boolean isBlankPage() {
        String url = getUrl();
        // A missing or empty URL counts as blank, the same as about:blank.
        return TextUtils.isEmpty(url) || URL_BLANK_PAGE.equals(url);
    }

    private boolean hasPermission2Access(String url) {
        return true;
    }

    public boolean isLevel1Api() {
        return isSecUrl;
    }

    public boolean isLevel2Api() {
        return false;
    }

    public boolean isLevel3Api() {
        return false;
    }

    public String getAppkey() {
        return null;
    }

    private boolean hasLogin() {
        boolean isLogin = true;
        // The starting value of true is always overwritten by the session check.
        isLogin = Login.checkSessionValid();
        return isLogin;
    }

    /**
     * Returns null when there is no valid session. Otherwise it joins the appkey and the login
     * user id with an underscore.
     */
    public String getTokenKey() {
        String tokenKey = null;
        String appkey = getAppkey();
        if (hasLogin()) {
            tokenKey = appkey + "_" + Login.getUserId();
        }
        return tokenKey;
    }

    /**
     * A URL that is refused is replaced by loading about:blank and reported as handled by
     * returning true. Otherwise it returns false so the normal page-start path continues.
     */
    protected boolean onPageStartedDelegate(WebView view, final String url, Bitmap favicon) {

        if (!hasPermission2Access(url)) {
            Log.e(TAG, "has no Permission Access url: " + url);
            view.loadUrl(URL_BLANK_PAGE);
            return true;
        }

        return false;
    }

    protected boolean onPageFinishedDelegate(WebView view, String url) {
        // Resetting the flag lets the next page's script be asked again about the back key.
        isHookNativeBackByJs = false;
        if (context instanceof BaseActivity) {
            if (!URL_BLANK_PAGE.equals(view.getTitle())) {
                android.app.ActionBar actionBar = ((BaseActivity) context).getActionBar();
                if (actionBar != null)
                    ((BaseActivity) context).getActionBar().setTitle(view.getTitle());
            }
        }

        if (!TextUtils.isEmpty(preWebTitle)) {
            showBackground(true);
        }
        // Always reports the finish as handled.
        return true;
    }

    protected boolean shouldOverrideUrlLoadingDelegate(WebView view, String url) {
        if (!TextUtils.isEmpty(preWebTitle)) {
            showBackground(true);
        }
        boolean ret = true;
        HitTestResult result = getHitTestResult();
        if (result != null && HitTestResult.UNKNOWN_TYPE == result.getType()) {
        }

        // URLs that start with this favourites prefix keep ret true and are not loaded by the
        // WebView. All other URLs fall through to false and load normally.
        if(!url.startsWith("taobao://h5.m.taobao.com/fav/index.htm?")) {
            if (checkLoginout(url)) {
                return true;
            }
            ret = false;
        }

        return ret;
    }

    private boolean checkLoginout(String url) {
        if (url != null && !url.startsWith("http")) {
        }
        return false;
    }

    @Override
    public void reload() {
        if (!checkLoginout(getUrl())) {
            super.reload();
        }
    }
    
    @Override
    public void superLoadUrl(String url) {
        if(!checkLoginout(url)) {
            super.loadUrl(url);
        }
    }
    
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public void loadSecUrl(String url) {
    }

    @Override
    public void goBack() {
        if (canGoBack()) {
            WebBackForwardList list = copyBackForwardList();
            if (list != null && list.getSize() > list.getCurrentIndex() - 1) {
                try {
                    checkLoginout(list.getItemAtIndex(list.getCurrentIndex() - 1).getOriginalUrl());
                } catch (Exception e) {
                }
            }
        }
        super.goBack();
    }

    /**
     * 处理返回键，返回true表示已处理
     */
    public boolean handlerGoBack() {
        boolean handled = true;
        if (enableHookNativeBack && !isHookNativeBackByJs) {
            // 先交给页面的_windvane_backControl决定是否拦截返回
            evaluateJavascript("(function() {if(typeof(_windvane_backControl)!=='undefined') return _windvane_backControl(); else return 'false';})()",
                    new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // evaluateJavascript returns a JSON-encoded value, so quotes are stripped:
                    // "\"false\"" becomes false. Any other answer, such as true, counts as
                    // intercepting and fires wvBackClickEvent to the page.
                    if (!"false".equals(value.replace("\"", "").replace("'", ""))) {
                        TMWebView.this.getWVCallBackContext().fireEvent("wvBackClickEvent", "{}");
                        TMWebView.this.isHookNativeBackByJs = true;
                    } else {
                        // 页面不拦截，模拟系统返回键
                        TMWebView.this.isHookNativeBackByJs = true;
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            // A down/up pair makes a complete key press.
                            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                    }
                }
            });
        } else if (!hideCustomView()) {
            if (canGoBack()) {
                if (isInForbiddenBackList()) {
                    handled = false;
                } else if (isBlankPage()) {
                    WebBackForwardList list = copyBackForwardList();
                    if (list != null) {
                        if (list.getSize() <= 2) {
                            handled = false;
                        } else if (canGoBackOrForward(-2)) {
                            goBackOrForward(-2);
                        }
                    }
                } else {
                    goBack();
                }
            } else {
                // With no history, the press is returned to the host as unhandled.
                handled = false;
            }
        }
        return handled;
    }

    private boolean isInForbiddenBackList() {
        return false;
    }

    private LoginInfo checkLoginInfo(String url) {
        return null;
    }

    private boolean hasLoginFragment(String url) {
        return false;
    }

    private LogoutInfo checkLogoutInfo(String url) {
        return null;
    }
        
    // ////////////////// Otherness
    public void setPageModel(TMModel pageModel) {
        this.pageModel = pageModel;
    }

    public TMModel getPageModel() {
        return pageModel;
    }

    public String getSecUrlId() {
        return null;
    }
        

    public void setSecUrl(boolean isSecurl) {
        this.isSecUrl = isSecurl;
    }

    private void showToast(final String info) {
        if (!TextUtils.isEmpty(info)) {
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any exception thrown by the superclass's touch interception is caught and reported as
        // not intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        }

        catch (IllegalArgumentException e) {
        }

        catch (Exception e) {
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Same as onInterceptTouchEvent: if the superclass throws, the event is reported as not
        // consumed and not passed on.
        try {
            return super.onTouchEvent(ev);
        }

        catch (IllegalArgumentException e) {
        }

        catch (Exception e) {
        }

        return false;
    }

    public void showBackground(boolean isShowBg) {
        if (!isShowBg) {

            // Fully transparent ARGB, so whatever is behind the view shows through.
            setBackgroundColor(0x00000000);

        } else {
            // Opaque light grey in ARGB, with alpha ff and each of red, green and blue at ee.
            setBackgroundColor(0xffeeeeee);
        }

    }

    /**
     * 设置前一页面标题，非空时页面加载会显示背景色
     */
    public void setPreWebTitle(String preTitle) {
        preWebTitle = preTitle;
    }
    
    public void setErrorView(View errorView) {
        // The error view is stored on the base class's UI model, not held here.
        getWvUIModel().setErrorView(errorView);
    }
    
    public static String getWVCacheDir(final boolean isAutoTest) {
        // Both static helpers pass straight through to the shared WVCacheManager instance and need
        // no TMWebView.
        return WVCacheManager.getInstance().getCacheDir(isAutoTest);
    }
    
    public static void clearCache(final Context context) {
        WVCacheManager.getInstance().clearCache(context);
    }

    


}
