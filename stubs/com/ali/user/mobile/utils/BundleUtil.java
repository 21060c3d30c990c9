// Stand-in for the login SDK's query-string reader: "a=1&b=2" as a Bundle of decoded strings.
package com.ali.user.mobile.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class BundleUtil {

    /** Null for an empty query. */
    public static Bundle serialBundle(String query) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                bundle.putString(Uri.decode(key), Uri.decode(value));
            }
        }
        return bundle;
    }
}
