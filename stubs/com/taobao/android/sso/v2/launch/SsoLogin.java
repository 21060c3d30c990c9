// Stand-in for the single-sign-on SDK: asks the Taobao (or YunOS) app to sign the user in by
// opening its sign-on gateway. Without that app installed startActivity throws, which callers
// handle.
package com.taobao.android.sso.v2.launch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taobao.android.sso.v2.launch.model.ISsoRemoteParam;

public class SsoLogin {

    public static void launchTao(Activity activity, ISsoRemoteParam param) {
        launch(activity, "com.taobao.open.intent.action.GETWAY", "tbopen://m.taobao.com/sso?", param);
    }

    public static void launchYunOS(Activity activity, ISsoRemoteParam param) {
        launch(activity, "com.yunos.open.intent.action.GETWAY", "yunosopen://m.yunos.com/sso?", param);
    }

    private static void launch(Activity activity, String action, String url, ISsoRemoteParam param) {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (param.getTtid() != null) {
            uri.appendQueryParameter("ttid", param.getTtid());
        }
        if (param.getAppKey() != null) {
            uri.appendQueryParameter("appKey", param.getAppKey());
        }
        Intent intent = new Intent(action, uri.build());
        activity.startActivityForResult(intent, 0);
    }
}
