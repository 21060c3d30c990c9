/*
 * Mutable per-app record used by the scan code. It holds package identity, install and update
 * times, hashes of the APK and its signature, and verdict fields (isVirus, virusType, virusLevel,
 * virusName, virusDesc, checkTime) that keep their defaults until a scan fills them in. All fields
 * are public and set directly, with no constructor logic or validation.
 */
package com.ali.money.shield.mssdk.bean;

/**
 * 需要扫描的应用的信息
 */
public class AppVirusScanInfo {

    // 应用名
    public String appName;

    // 应用的包名
    public String pkgName;

    // apk在手机的存储路径
    public String sourceDir;

    // 应用的版本
    public int verCode;

    // 应用版本名称
    public String verName;

    // 应用第一次的安装时间
    public long firstInstallTime;

    // 应用最新的更新时间
    public long latestUpdateTime;

    // 应用包的MD5
    public String fileMD5String;

    // 应用包签名数字信息MD5
    public String sigMD5String;

    // 应用包SHA1值
    public String fileSHA1String;

    // 应用包大小
    public long fileSize;

    // 是否病毒
    public boolean isVirus = false;

    // 病毒类型
    public int virusType;

    // 病毒级别
    public int virusLevel;

    // 病毒名字
    public String virusName;

    // 正版包名
    public String genuinePkgName;

    // 病毒描述
    public String virusDesc;

    // 该应用病毒的查询时间
    public long checkTime;

    public boolean isCtu = false;

    // 是否需要更新
    public boolean needUpdate = false;

    // 应用的linux uid
    public int uid;

    @Override
    public String toString() {
        // Builds a one-line debug string by concatenation. fileSHA1String and uid are left out,
        // and a null string prints as the word null inside its quotes.
        return "AppVirusScanInfo{" +
                "appName='" + appName + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", sourceDir='" + sourceDir + '\'' +
                ", verCode=" + verCode +
                ",verName=" + verName +
                ", firstInstallTime=" + firstInstallTime +
                ", latestUpdateTime=" + latestUpdateTime +
                ", fileMD5String='" + fileMD5String + '\'' +
                ", sigMD5String='" + sigMD5String + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", isVirus=" + isVirus +
                ", virusType=" + virusType +
                ", virusLevel=" + virusLevel +
                ", virusName='" + virusName + '\'' +
                ", genuinePkgName='" + genuinePkgName + '\'' +
                ", virusDesc='" + virusDesc + '\'' +
                ", checkTime=" + checkTime +
                ", isCtu=" + isCtu +
                ", needUpdate=" + needUpdate +
                '}';
    }
}
