// Stand-in for the login SDK's register request part: the app and device, and the mobile number.
package com.ali.user.mobile.rpc.register.model;

public class MobilePreCheckRequest {
    public String appName;
    public String sdkVersion;
    public String ttid;
    public String utdid;
    public String deviceId;
    public int site;
    public String countryCode;
    public String mobileNum;
}
