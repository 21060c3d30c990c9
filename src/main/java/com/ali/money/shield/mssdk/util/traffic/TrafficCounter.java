/*
 * Contract for reading one uid's received and sent byte totals.
 */
package com.ali.money.shield.mssdk.util.traffic;

public interface TrafficCounter {

	/**
	 * 获取接收流量
	 */
	long getReceiveBytes(int uid);

	/**
	 * 获取发送流量
	 */
	long getSendBytes(int uid);
}
