/*
 * Hands the platform WebChromeClient file-chooser callback to the SDK ChromeClient in mClient. It
 * passes the SDK WebView stored in mWebView in place of the platform view the system supplies, and
 * wraps the platform FileChooserParams in an adapter of the SDK type. Both fields must be set
 * before the callback fires.
 */
package com.uc.webview.export.internal.android;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.uc.webview.export.ChromeClient;
import com.uc.webview.export.WebView;

/**
 * Forwards WebChromeClient.onShowFileChooser(WebView, ValueCallback<Uri[]>, WebChromeClient.FileChooserParams)
 * <p>
 * to the SDK's own ChromeClient.
 * <p>
 * <p/>
 */
public class WebChromeClientCompatibility extends WebChromeClient {
    protected ChromeClient mClient;
    protected WebView mWebView;

    private class FileChooserParamsAdapter extends ChromeClient.FileChooserParams {

        private WebChromeClient.FileChooserParams params;

        FileChooserParamsAdapter(WebChromeClient.FileChooserParams params) {

            this.params = params;

        }
    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        // A null params stays null instead of being wrapped, so the client gets null exactly when
        // the platform passed none.
        ChromeClient.FileChooserParams adapter = fileChooserParams == null ? null : new FileChooserParamsAdapter(fileChooserParams);


        return mClient.
                onShowFileChooser(mWebView, filePathCallback, adapter);
    }
}
