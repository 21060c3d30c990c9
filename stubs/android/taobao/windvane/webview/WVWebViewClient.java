// Stand-in for the web container SDK's page client: the platform WebViewClient.
package android.taobao.windvane.webview;

import android.content.Context;
import android.webkit.WebViewClient;

public class WVWebViewClient extends WebViewClient {

    public WVWebViewClient(Context context) {
    }
}
