/*
 * Sends events to TBS, but only for appId 2, 3 or 8.
 */
package com.alibaba.mobileim.channel.util;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.ChannelContext;
import com.alibaba.mobileim.channel.constant.WXType;
import com.taobao.statistic.TBS;

public class StatisticsUtils {

	private static long lastReportTime = 0;
	private static volatile long timeoutMs = 200;
	private static Object lock = new Object();

	public static void commitEvent(int id, String page, String arg1) {
		if(IMChannel.appId == 2||IMChannel.appId==3||IMChannel.appId==8){
		TBS.Ext.commitEvent(page, id, null, arg1);
	 	}
	}

	public static void reportEvent(String page, String arg1) {
		// Nothing is sent while the communication type is commu_null. Otherwise appId 2 reports
		// with event id 24218 and every other appId with 24215, still subject to commitEvent's
		// appId filter.
		if(ChannelContext.getInstance().getCommuType()!=WXType.WXCommuType.commu_null){
		if (IMChannel.appId == 2) {
			commitEvent(24218, page, arg1);
		} else {
			commitEvent(24215, page, arg1);
		}
		}
	}

}
