package com.alibaba.tcms.d;

/**
 * 监听push服务器连接状态的监听器
 */
public interface StateListener {
	/**
	 * 当push服务连接断开时调用
	 */
	public void onInactive();
	/**
	 * push服务连接成功时调用，与onInactive对应
	 */
	public void onActive();
	
}
