package com.tmall.mmaster.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

/**
 * Per-page companion of a TMWebView: lets the page keep cookies (the pages' sign-in state) and
 * writes them to storage when the page is destroyed.
 */
public class WebViewHelper {

    public WebViewHelper(Context context, TMWebView webView) {
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are set per web view; the accept flag above is global.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    public void onDestroy() {
        // Writes cookies held in memory to storage so they outlast the process.
        CookieManager.getInstance().flush();
    }

    /**
     * The page's own activity results go to its plugins (PluginManager, WVWebView); the helper
     * waits for none.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
