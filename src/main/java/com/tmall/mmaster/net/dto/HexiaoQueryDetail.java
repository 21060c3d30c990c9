/*
 * A serializable pair of a worker mobile number and a hexiao task id, both nullable Long values.
 */
package com.tmall.mmaster.net.dto;

import java.io.Serializable;

public class HexiaoQueryDetail implements Serializable{
	
	private Long workerMobile;
	private Long hexiaoTaskId;
	
	public Long getWorkerMobile() {
		return workerMobile;
	}
	public void setWorkerMobile(Long workerMobile) {
		this.workerMobile = workerMobile;
	}
	public Long getHexiaoTaskId() {
		return hexiaoTaskId;
	}
	public void setHexiaoTaskId(Long hexiaoTaskId) {
		this.hexiaoTaskId = hexiaoTaskId;
	}
}
