package com.tmall.mmaster.webview;

import android.app.Activity;
import android.content.Context;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Chrome client of TMWebView: hands progress, titles and prompt() bridge calls to the web view's
 * delegates, and shows a page's full-screen view (e.g. a video) over the activity.
 */
public class TMWebViewChromeClient extends WVWebChromeClient {

    private final TMWebView webView;

    /** True while a page's full-screen view is shown; TMWebView.hideCustomView closes it. */
    public boolean isCustomViewShow = false;

    private View customView;
    private CustomViewCallback customViewCallback;

    public TMWebViewChromeClient(Context context, TMWebView webView) {
        super(context);
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        webView.onProgressChangedDelegate(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        webView.onReceivedTitleDelegate(view, title);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Confirming a handled prompt makes the page's prompt() return without showing a dialog.
        if (webView.onJsPromptDelegate(view, url, message, defaultValue, result)) {
            result.confirm();
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // One full-screen view at a time and only over an activity; a refused view is closed at
        // once through its callback.
        if (customView != null || !(mContext instanceof Activity)) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout content = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        customView = view;
        customViewCallback = callback;
        // The web view is hidden while the full-screen view covers the content.
        webView.setVisibility(View.GONE);
        isCustomViewShow = true;
    }

    @Override
    public void onHideCustomView() {
        // Nothing is shown, so a repeated hide does nothing.
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        customView = null;
        webView.setVisibility(View.VISIBLE);
        isCustomViewShow = false;
        // The page is told last, once the web view is visible again.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
