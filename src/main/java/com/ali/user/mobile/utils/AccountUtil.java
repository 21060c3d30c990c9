/*
 * Masks an account string for display, with separate rules for email addresses, 11-digit numbers
 * starting with 1, and anything else.
 */
package com.ali.user.mobile.utils;

import android.text.TextUtils;

public class AccountUtil {

	/**
	 * 账号掩饰, 手机号: 保留前三位后四位, 前三位和后四位中间用****替代
	 * 邮箱: 保留@前三位, @前其余部分用***替换
	 * 格式化不成功(例如正则匹配等失败), 默认保留第一位和最后一位, 其中前一位后一位中间用***代替 
	 */
	public static String hideAccount(String account) {
		String reString = "";
		if(TextUtils.isEmpty(account)) return reString;
		if(account.contains("@")) { // 邮箱
			int index = account.indexOf("@");
			String subString1 = account.substring(0, index);
			String subString2 = account.substring(index, account.length());
			if(subString1.length() >= 3) {
				subString1 = subString1.substring(0, 3);
			}
			reString = subString1 + "***" + subString2;
		} else if(account.matches("1\\d{10}")) { // 手机号
			// 13812345678 gives "138****5678".
			reString = account.substring(0, 3) + "****" + account.substring(7, account.length());
		} else { // 其他情况
			// Example: "abcd" gives "a***d"; a single character comes back unchanged.
			if(account.length() > 1) {
				reString = account.substring(0, 1) + "***" + account.substring(account.length() -1, account.length());
			} else {
				reString = account;
			}
		}
		return reString;
	}
	
}
