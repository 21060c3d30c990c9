// Stand-in for the security-scan SDK's verdict on one app.
package com.ali.money.shield.mssdk.bean;

public class VirusInfo {

    public int level;
    public int type;
    public String name;
    public String desc;
    public boolean isCTU;
    public String genuinePkgName;
}
