/*
 * Carries one identification record: the code entered, order and mobile numbers, captured images,
 * device, position, IP, source and time. It is a plain Serializable bean whose getters and setters
 * store and return fields as given, with no checks. Its toString gives a log-friendly view that
 * hides image data.
 */
package com.tmall.mmaster.mtop;

import java.io.Serializable;
import java.util.List;

public class MsfIdentifyDTO implements Serializable {

	/**
	 * Fixed at 1, so serialized copies only read back while the field layout stays compatible with
	 * that id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A primitive, so an unset id reads as 0 rather than null, unlike orderId and mobile.
	 */
	private long id;       //序列号
	private String identifyCode; //验证码
	private Long orderId;   
	private Long mobile; //用户手机号码
	/**
	 * imgStr holds a single string while imgUrls and imgs hold lists; none is derived from another
	 * in this class, so each must be set on its own.
	 */
	private String imgStr;
	private List<String> imgUrls;
	private List<String> imgs;
	private String deviceId; //设备
	private Double identifyLongitude; //验证经度
	private Double identifyLatitude; //验证纬度
	private String identifyIp; //ip
	private String identifySource; //客户端来源渠道
	private Long identifyUserMobile; // 上门人员手机号码
	private String ctime; //验证时间
	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int flag;

   
   
	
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
	public Long getOrderId() {
		return orderId;
	}
	public void setOrderId(Long orderId) {
		this.orderId = orderId;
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
    public List<String> getImgUrls() {
        return imgUrls;
    }
    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }
    public List<String> getImgs() {
        return imgs;
    }
    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }
    @Override
    public String toString() {
        // imgStr is replaced by a fixed placeholder and imgUrls and imgs are left out, so image
        // content never reaches logs through this method; all other fields print as they are, with
        // null shown as null.
        return "MsfIdentifyDTO{" +
                "id=" + id +
                ", identifyCode='" + identifyCode + '\'' +
                ", orderId=" + orderId +
                ", mobile=" + mobile +
                ", imgStr='" + "隐藏" + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", identifyLongitude=" + identifyLongitude +
                ", identifyLatitude=" + identifyLatitude +
                ", identifyIp='" + identifyIp + '\'' +
                ", identifySource='" + identifySource + '\'' +
                ", identifyUserMobile=" + identifyUserMobile +
                ", ctime='" + ctime + '\'' +
                ", flag=" + flag +
                '}';
    }
}
