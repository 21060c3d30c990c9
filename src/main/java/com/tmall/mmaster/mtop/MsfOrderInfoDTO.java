/*
 * Describes one order's identification state: order and mobile numbers, status, seller and buyer
 * nicknames, identification, send and ship times, the visiting worker, the city and the address.
 * Every field is a nullable wrapper or reference with no default, so an unset value reads as null,
 * and no accessor validates or converts anything.
 */
package com.tmall.mmaster.mtop;

import java.io.Serializable;
import java.util.Date;

public class MsfOrderInfoDTO implements Serializable {
	/**
	 * Fixed at 1; serialized copies only deserialize while the class stays compatible with that
	 * id.
	 */
	private static final long serialVersionUID = 1L;

	// 主键ID
	private Long id;

	/**
	 * Date fields are stored and returned by reference, not copied, so a caller that later changes
	 * a Date it passed in or got back also changes this object.
	 */
	private Date gmtCreate;

	private Date gmtModified;

	// 订单ID
	private Long orderId;

	// 手机号码
	private Long mobile;

	// 验证状态
	private Short identifyStatus;

	// 卖家昵称
	private String sellerNick;

	// 买家昵称
	private String buyerNick;

	// 验证时间
	private Date identifyTime;

	// 验证发送时间
	private Date sendIdentifyCodeTime;

	// 订单完成时间
	private Date shipTime;

	// 验证员工手机号码
	private Long tpMobile;

	// 上门员工
	private String tpName;

	// 目的城市
	private String cityName;

	// 验证地址
	private String address;
	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return id;
	}
	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
	public Date getGmtCreate() {
		return gmtCreate;
	}
	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}
	public Date getGmtModified() {
		return gmtModified;
	}
	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}
	public Long getOrderId() {
		return orderId;
	}
	public void setMobile(Long mobile) {
		this.mobile = mobile;
	}
	public Long getMobile() {
		return mobile;
	}
	/**
	 * identifyStatus is a Short; comparing it with an int literal unboxes it, and unboxing throws
	 * NullPointerException while it is still unset.
	 */
	public void setIdentifyStatus(Short identifyStatus) {
		this.identifyStatus = identifyStatus;
	}
	public Short getIdentifyStatus() {
		return identifyStatus;
	}
	public void setSellerNick(String sellerNick) {
		this.sellerNick = sellerNick;
	}
	public String getSellerNick() {
		return sellerNick;
	}
	public void setBuyerNick(String buyerNick) {
		this.buyerNick = buyerNick;
	}
	public String getBuyerNick() {
		return buyerNick;
	}
	public void setIdentifyTime(Date identifyTime) {
		this.identifyTime = identifyTime;
	}
	public Date getIdentifyTime() {
		return identifyTime;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress() {
		return address;
	}
	public Date getSendIdentifyCodeTime() {
		return sendIdentifyCodeTime;
	}
	public void setSendIdentifyCodeTime(Date sendIdentifyCodeTime) {
		this.sendIdentifyCodeTime = sendIdentifyCodeTime;
	}
	public Long getTpMobile() {
		return tpMobile;
	}
	public void setTpMobile(Long tpMobile) {
		this.tpMobile = tpMobile;
	}
	public String getTpName() {
		return tpName;
	}
	public void setTpName(String tpName) {
		this.tpName = tpName;
	}
	public Date getShipTime() {
		return shipTime;
	}
	public void setShipTime(Date shipTime) {
		this.shipTime = shipTime;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
