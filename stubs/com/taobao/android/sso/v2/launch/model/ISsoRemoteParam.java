// Stand-in for the single-sign-on SDK's parameters of a sign-on request through another app.
package com.taobao.android.sso.v2.launch.model;

public interface ISsoRemoteParam {
    String getTtid();

    String getImei();

    String getImsi();

    String getServerTime();

    String getDeviceId();

    String getAppKey();

    String getApdid();

    String getUmidToken();

    String getAtlas();
}
