/*
 * A serializable record of one identification submission: the code, images, device, location, IP,
 * order references and task id. IdentifyTask hands an instance of it to
 * MsfTaskService.submitIdentify. Every field has a plain getter and setter with no checks, so each
 * value arrives exactly as the caller set it.
 */
package com.tmall.mmaster.net.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 工人端的鉴定结果实体类
 */
public class MsfIdentifyDTO implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances stay readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The primitive id reads 0 until set, unlike the wrapper fields below, which read null.
     */
    private long id;
    private String identifyCode; // 本次鉴定码
    private Long mobile; // 工人手机号码
    /**
     * The list starts empty rather than null, so callers can add URLs directly. setImgUrls
     * replaces the list outright, including with null.
     */
    private List<String> imgUrls = new ArrayList<String>(); // 提交的图片urls
    private String imgStr;
    private String deviceId; // 设备id
    /**
     * Double wrappers let the longitude and latitude stay null when no location was captured; a
     * primitive would report a real-looking 0.0.
     */
    private Double identifyLongitude; // 提交鉴定时的经纬度坐标 -经度
    private Double identifyLatitude; // 提交鉴定时的经纬度坐标
    private String identifyIp; // 提交鉴定时的ip地址
    private String identifySource;
    private Long identifyUserMobile;
    private String ctime;
    /**
     * flag is a primitive int, so an unset value reads 0.
     */
    private int flag;
    private String  outId;//outOrderId
    /**
     * orderIds is a single String while orderId below is a single Long, so the two fields are
     * separate slots and neither is derived from the other.
     */
    private String  orderIds;
    private Integer serviceType;
    private String tpId;
    private Long orderId;
    private String ttid;
    private Long hexiaoTaskId;
    
    public String getTtid() {
        return ttid;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdentifyCode() {
        return identifyCode;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    public Long getMobile() {
        return mobile;
    }

    public void setMobile(Long mobile) {
        this.mobile = mobile;
    }

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Double getIdentifyLongitude() {
        return identifyLongitude;
    }

    public void setIdentifyLongitude(Double identifyLongitude) {
        this.identifyLongitude = identifyLongitude;
    }

    public Double getIdentifyLatitude() {
        return identifyLatitude;
    }

    public void setIdentifyLatitude(Double identifyLatitude) {
        this.identifyLatitude = identifyLatitude;
    }

    public String getIdentifyIp() {
        return identifyIp;
    }

    public void setIdentifyIp(String identifyIp) {
        this.identifyIp = identifyIp;
    }

    public String getIdentifySource() {
        return identifySource;
    }

    public void setIdentifySource(String identifySource) {
        this.identifySource = identifySource;
    }

    public Long getIdentifyUserMobile() {
        return identifyUserMobile;
    }

    public void setIdentifyUserMobile(Long identifyUserMobile) {
        this.identifyUserMobile = identifyUserMobile;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getOutId() {
        return outId;
    }

    public void setOutId(String outId) {
        this.outId = outId;
    }

    public String getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(String orderIds) {
        this.orderIds = orderIds;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    public String getTpId() {
        return tpId;
    }

    public void setTpId(String tpId) {
        this.tpId = tpId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

	public Long getHexiaoTaskId() {
		return hexiaoTaskId;
	}

	public void setHexiaoTaskId(Long hexiaoTaskId) {
		this.hexiaoTaskId = hexiaoTaskId;
	}

}
