// Stand-in for the device-token SDK: no device fingerprinting; initialisation answers 200 and the
// token is a random one made once per process.
package com.taobao.dp;

import android.content.Context;

import java.util.UUID;

public class DeviceSecuritySDK {

    private static final DeviceSecuritySDK INSTANCE = new DeviceSecuritySDK();
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

    public static DeviceSecuritySDK getInstance(Context context) {
        return INSTANCE;
    }

    public int initSync(String appKey, int envMode, Object listener) {
        return 200;
    }

    public String getSecurityToken() {
        return TOKEN;
    }
}
