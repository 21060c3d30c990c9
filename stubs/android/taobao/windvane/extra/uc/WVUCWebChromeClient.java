// Stand-in for the web container's browser-UI client on the UC web core.
package android.taobao.windvane.extra.uc;

import android.content.Context;

import com.uc.webview.export.WebChromeClient;

public class WVUCWebChromeClient extends WebChromeClient {

    public WVUCWebChromeClient() {
    }

    public WVUCWebChromeClient(Context context) {
    }
}
