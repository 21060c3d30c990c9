// Stand-in for the security-scan SDK's risky-app entry of a device check.
package com.ali.money.shield.mssdk.api;

public class AppsRiskInfo {

    public String appName;
    public String pkgName;
    public String virusName;
    public int virusType;
    public int virusLevel;
    public String virusDesc;
    public boolean isCtu;
}
