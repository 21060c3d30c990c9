// Stand-in for the login SDK's "Verify" plugin of the web container, through which its check
// pages reach the security SDK. The security SDK is not present, so the plugin serves no action.
package com.ali.user.mobile.windvane;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

public class SecurityGuardBridge extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {
        return false;
    }
}
