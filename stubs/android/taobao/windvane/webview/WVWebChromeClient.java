// Stand-in for the web container SDK's chrome client: the platform WebChromeClient.
package android.taobao.windvane.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

public class WVWebChromeClient extends WebChromeClient {

    protected Context mContext;

    public WVWebChromeClient(Context context) {
        mContext = context;
    }
}
