// Stand-in for the web container's web view on the UC web core (itself a stand-in on the platform
// WebView). Activity results go to the container's plugins in the real one; the stand-in keeps
// no plugins for this view.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.content.Intent;

import com.uc.webview.export.WebView;

public class WVUCWebView extends WebView {

    public WVUCWebView(Context context) {
        super(context);
    }

    public String getUserAgentString() {
        return getSettings().getUserAgentString();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
