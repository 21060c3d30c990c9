// Stand-in for the web-core SDK's file-chooser client: the file-chooser request with its
// parameters; by default it shows no chooser (false).
package com.uc.webview.export;

import android.net.Uri;
import android.webkit.ValueCallback;

public class ChromeClient {

    public static class FileChooserParams {
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }
}
