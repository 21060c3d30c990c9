// Stand-in for the security-scan service's app entry of a scan request.
package com.alibaba.wlc.service.kgb.bean;

import com.alibaba.wlc.service.app.bean.d;

public class AppParameter {

    public d type;
    public String data;
    public long size;
    public String id;
    public String pkgName;
    public String installTime;
    public String uninstallTime;
    public String version;
    public String certMd5;
    public String appName;
    public String extraData;
}
