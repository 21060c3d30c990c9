/*
 * Classifies SMS messages by numeric code and converts both those codes and URL risk-type names
 * into constants.
 */
package com.alibaba.wlc.service.sms.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * SmsType definition with proper value.
 * Mix SMS code with URL Catelog here.
 */
public enum SmsType {

	NORMAL(0), // 正常
	FRAUD(1000), // 诈骗 -- > url
	ILLEGAL(2000), // 违法
	PORN(3000), // 色情
	GAMBLING(4000), // 赌博
	SPAM(5000), // 垃圾
	MALWARE(6000),// 恶意 -- > url
	AD(7000), // 广告
	
	ERROR(-1);// 处理中断
	
	private int value = 0;
	
	/**
	 * Keys are URL risk names and are matched case-sensitively; "Phishing" and "Others" both map
	 * to FRAUD.
	 */
	private static Map<String, SmsType> UrlRiskType2SmsTypeMap = new HashMap<String, SmsType>();
	static {
		UrlRiskType2SmsTypeMap.put("Gambling", GAMBLING);
		UrlRiskType2SmsTypeMap.put("Illegal", ILLEGAL);
		UrlRiskType2SmsTypeMap.put("Porn", PORN);
		UrlRiskType2SmsTypeMap.put("Malware", MALWARE);
		UrlRiskType2SmsTypeMap.put("Phishing", FRAUD);
		UrlRiskType2SmsTypeMap.put("Others", FRAUD);
	}
	
	SmsType(int value) {
		this.value = value;
	}
	
	/**
	 * Reverse of getValue; any code not listed, e.g. 1500, returns null rather than a default.
	 */
	public static SmsType parseInt(int value) {
		switch(value) {
		case 0 :
			return NORMAL;
		case 1000 :
			return FRAUD;
		case 2000 :
			return ILLEGAL;
		case 3000 : 
			return PORN;
		case 4000 :
			return GAMBLING;
		case 5000 :
			return SPAM;
		case 6000 : 
			return MALWARE;
		case 7000 :
			return AD;
		case -1 :
			return ERROR;
		}
		
		return null;
	}
	
	public int getValue() { return this.value; }
	
	/**
	 * Unknown or null names fall back to FRAUD, e.g. "Porn" gives PORN but "Spam" gives FRAUD
	 * because the map has no such key.
	 */
	public static SmsType parseString(String s) { 
		SmsType smsType = FRAUD;

		if (UrlRiskType2SmsTypeMap.containsKey(s))
			smsType = UrlRiskType2SmsTypeMap.get(s);
		
		return smsType;
	}
}
