// Stand-in for the security-scan service's kind of app data sent for a scan (obfuscated name).
package com.alibaba.wlc.service.app.bean;

public enum d {
    APK_HASH_MD5
}
