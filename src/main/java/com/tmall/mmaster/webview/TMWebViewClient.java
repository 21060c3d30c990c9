package com.tmall.mmaster.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.taobao.windvane.webview.WVWebViewClient;
import android.webkit.WebView;

/**
 * Page client of TMWebView: hands page start, page finish and link loading to the web view's
 * delegates.
 */
public class TMWebViewClient extends WVWebViewClient {

    public TMWebViewClient(Context context) {
        super(context);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A delegate that answers true has replaced the page (e.g. with a blank page).
        if (view instanceof TMWebView && ((TMWebView) view).onPageStartedDelegate(view, url, favicon)) {
            return;
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The parent runs first here, while in onPageStarted a delegate can skip it.
        super.onPageFinished(view, url);
        if (view instanceof TMWebView) {
            ((TMWebView) view).onPageFinishedDelegate(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (view instanceof TMWebView) {
            // For a TMWebView its delegate alone decides; the parent's handling covers other web
            // views only.
            return ((TMWebView) view).shouldOverrideUrlLoadingDelegate(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
