/*
 * Supplies the millisecond timings for heartbeats, connect timeouts and reconnect delays, with
 * shorter values whenever isTest is set. The error, screen-on and network-change delays go through
 * getRandomConnectInterval, which derives them from the device token.
 */
package org.android.agoo.message;

import org.android.agoo.util.MurmurHashUtil;

class MessageTime {
	private boolean isTest = false;/* 是测试 */

	private String deviceToken;/* 设备托管设备标示 */

	MessageTime(boolean isTest, String deviceToken) {
		this.isTest = isTest;
		this.deviceToken = deviceToken;
	}

	
	long getHeartInterval() {
		// 心跳时间
		return isTest ? 20 * 1000L : 5 * 60 * 1000L;
	}

	
	long getCheckHeartInterval() {
		// 检查心跳间隔为两分钟
		return isTest ? 20 * 1000L : 120 * 1000L;
	}

	
	long getInitConnectInterval() {
		// 初始化重连时间
		return isTest ? 1 * 1000L : 2000L;
	}

	
	long getErrorConnectInterval() {
		// 其他错误重连时间
		return isTest ? getRandomConnectInterval(10 * 1000L) : getRandomConnectInterval(20 * 1000L);
	}

	
	long getScreenOnInterval() {
		// 亮屏重连时间
		return isTest ? getRandomConnectInterval(5 * 1000L) : getRandomConnectInterval(15 * 1000L);
	}

	/**
	 * 网络切换
	 */
	long getNetworkChanageConnectInterval() {
		//网络切换
		return isTest ? getRandomConnectInterval(5 * 1000L) : getRandomConnectInterval(3 * 1000L);
	}

	
	/**
	 * Passes the upper value num and the device token to MurmurHashUtil.getRandom, then applies a
	 * 2000 ms floor.
	 */
	long getRandomConnectInterval(long num) {
		// 随机重连间隔时间
		long rand = MurmurHashUtil.getRandom(num, deviceToken);
		// Any hashed value of 2000 or less comes back as 2000; for example, a result of 800 from
		// the 5000 ms screen-on call yields 2000.
		return rand > 1 * 2000L ? rand : 2000L;
	}

	
	public long getConnectTimeout() {
		// 连接超时设置
		return isTest ? 5 * 1000L : 40 * 1000L;
	}

	
	long getNetworkErrorConnectInterval() {
		// 网络不可用
		return isTest ? 10 * 1000L : 20 * 1000L;
	}

	
	long getMaxConnectInterval() {
		// 最大连接间隔为60分钟
		return  isTest ? 10 * 60 * 1000L : 60 * 60 * 1000L;
	}

	
	long getHeartMinInterval() {
		// 60秒心跳最小间隔
		return isTest ? 30 * 1000L : 1 * 60 * 1000L;
	}
}
