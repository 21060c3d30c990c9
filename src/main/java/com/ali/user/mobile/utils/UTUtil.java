/*
 * Sends a custom analytics event through the UTAnalytics default tracker; any Exception is printed
 * and kept from the caller.
 */
package com.ali.user.mobile.utils;

import com.alibaba.analytics.a.l;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.Properties;

public class UTUtil {

		/**
		 * 发送UT
		 * @param eventID 事件ID
		 * @param properties 携带参数
		 */
		public static void sendUT(String eventID, Properties properties){
			try{
				UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(eventID);
				if(properties != null) {
					// The properties are converted by l.a before attaching; null skips them.
					builder.setProperties(l.a(properties));
				}
				
				UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
}
