package com.ali.money.shield.mssdk.bean;

/**
 * 用于同步快速扫描的应用信息
 */
public class AppInfo {
	
	//应用名
	public String appname;
	
	//安装包名
	public String pkgname;
	
	//版本名
	public String vername;
	
	//版本号
	public int vercode;
	
	//安装包md5
	public String apkmd5;
	
	//签名md5
	public String certmd5;
	
	//文件大小
	public long size;
	
	//首次安装时间
	public String installtime;
	
	//卸载时间
	public String uninstalltime;
	
	//拓展的信息
	public String extra;
}
