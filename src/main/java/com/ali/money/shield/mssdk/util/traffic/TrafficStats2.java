/*
 * Builds a JSON snapshot of a uid's received and sent bytes plus two clock readings.
 */
package com.ali.money.shield.mssdk.util.traffic;

import android.content.Context;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class TrafficStats2 {
	public static JSONObject getTrafficStats(Context context, int uid) {
		context.getPackageManager();
		new JSONArray();
		// 获取流量
		JSONObject result = new JSONObject();
		long pkgReceive = 0;
		long pkgSend = 0;
		TrafficCounter trafficCounter;
		// Tries counters 0, 1, 2 in order and keeps the first with any positive count; if none has
		// one, the type 2 counter's values are kept.
		for (int i = 0; i < 3; i++) {
			trafficCounter = TrafficCounterFactory.getCounter(i);
			pkgReceive = trafficCounter.getReceiveBytes(uid);
			pkgSend = trafficCounter.getSendBytes(uid);
			if (pkgReceive > 0 || pkgSend > 0) {
				break;
			}
		}
		result.put("tfcReceive", pkgReceive);
		result.put("tfcSend", pkgSend);
		// Both clocks are recorded: elapsedRealtime counts milliseconds since boot,
		// currentTimeMillis is wall-clock time.
		result.put("tfcElapsed", SystemClock.elapsedRealtime());
		result.put("tfcCurrentTime", System.currentTimeMillis());
		return result;
	}
}
