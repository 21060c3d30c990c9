/*
 * String keys for app and configuration values; dailyIndex and onlineIndex match the literal keys
 * InitTask and MtopHolder pass to KGB when storing and reading the mtop appkey indexes.
 */
package com.ali.money.shield.mssdk.bean;

/**
 * 字段常量
 *
 */
public class Fields {
	
	public static final String APP_NAME = "appname";
	
	public static final String PKG_NAME = "pkgname";
	
	public static final String VERSION_NAME = "vername";
	
	public static final String VERSION_CODE = "vercode";

	public static final String DAILY_INDEX = "dailyIndex";

	public static final String ONLINE_INDEX = "onlineIndex";
	
	public static final String APK_MD5 = "apkmd5";
	
	public static final String CERT_MD5 = "certmd5";
	
	public static final String SIZE = "size";
	
	public static final String INSTALL_TIME = "installtime";
	
	public static final String UNINSTALL_TIME = "uninstalltime";
	
}
