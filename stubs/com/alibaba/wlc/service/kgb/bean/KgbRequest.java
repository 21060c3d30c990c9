// Stand-in for the security-scan service's scan request: the apps, and whether they are all the
// device's apps.
package com.alibaba.wlc.service.kgb.bean;

import java.util.List;

public class KgbRequest {

    public List<AppParameter> apps;
    public boolean fullScan;
}
