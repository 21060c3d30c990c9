// Stand-in for the security-scan service's client description, as ClientInfoFactory fills it.
package com.alibaba.wlc.service.bean;

public class ClientInfo {

    public String userId;
    public String userNick;
    public String hostPackage;
    public String hostAppName;
    public String hostVersion;
    public String imei;
    public String imsi;
    public String carrier;
    public String brand;
    public String model;
    public String os;
    public String osVersion;
    public String sdkVersion;
    public String umid;
}
