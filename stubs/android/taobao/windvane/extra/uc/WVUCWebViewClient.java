// Stand-in for the web container's page client on the UC web core: pages load in the view.
package android.taobao.windvane.extra.uc;

import android.content.Context;

import com.uc.webview.export.WebViewClient;

public class WVUCWebViewClient extends WebViewClient {

    public WVUCWebViewClient(Context context) {
    }
}
