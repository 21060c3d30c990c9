// Stand-in for the security-scan SDK's web-page plugin: "checkDeviceRisk" runs a device check and
// answers with its code and brief JSON.
package com.ali.money.shield.mssdk.api;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

public class SecurityManagerWVBridge extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {
        if (!"checkDeviceRisk".equals(action)) {
            return false;
        }
        CheckResult result = SecurityManager.getInstance(mContext).checkDeviceRiskSync(0);
        if (result == null) {
            callbackContext.error();
            return true;
        }
        WVResult reply = new WVResult();
        reply.addData("result", String.valueOf(result.getResult()));
        reply.addData("data", result.getBriefData());
        callbackContext.success(reply);
        return true;
    }
}
