// Stand-in for the login SDK's handler of the URLs that its check pages (PlaceHolderActivity)
// open. A URL marked "aliusersdkwindvane=openwindvane" opens in WindVaneWebViewActivity, whose
// result comes back to the check page (720: load the URL it hands back, 721: close). The page's
// callback to the web view bridge ends the check: the page closes with RESULT_OK and the
// callback's query parameters as extras. Other URLs load as usual.
package com.ali.user.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.taobao.windvane.fragment.WVWebViewFragment;

import com.ali.user.mobile.webview.WindVaneWebViewActivity;
import com.ali.user.mobile.webview.WindVaneWebViewActivity.WebUrlHelper;

public class UrlTokenLogin {
    private static final String TO_WINDVANE = "aliusersdkwindvane=openwindvane";

    /** Set while a check's callback is handled, so a second callback is not handled again. */
    private static boolean sHandling;

    public static boolean handleUrl(String url, Context context, Activity activity, WebUrlHelper urlHelper,
                                    String token, String scene, String securityId) {
        if (url == null || activity == null) {
            return false;
        }
        if (url.contains(TO_WINDVANE)) {
            Intent intent = new Intent(activity, WindVaneWebViewActivity.class);
            intent.putExtra(WVWebViewFragment.URL, url);
            intent.putExtra("securityId", securityId);
            int requestCode = activity instanceof PlaceHolderActivity ? ((PlaceHolderActivity) activity).WindVaneRequest : 0;
            activity.startActivityForResult(intent, requestCode);
            return true;
        }
        if (urlHelper != null && urlHelper.checkWebviewBridge(url)) {
            if (sHandling) {
                return true;
            }
            sHandling = true;
            Uri uri = Uri.parse(url);
            Intent result = new Intent();
            for (String name : uri.getQueryParameterNames()) {
                result.putExtra(name, uri.getQueryParameter(name));
            }
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
            return true;
        }
        return false;
    }

    public static void resetLoginFlag() {
        sHandling = false;
    }
}
