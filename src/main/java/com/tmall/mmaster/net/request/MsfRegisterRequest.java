package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：大师注册（完善资料）。The reply's data carries the new accessToken.
 */
public class MsfRegisterRequest implements IMTOPDataObject{
	//API名称
	private String API_NAME = "mtop.tmall.fuwufront.msf.register";

	//版本号
	private String VERSION = "1.0";

    //是否需要ecode
	private boolean NEED_ECODE = false;

	//是否需要session
	private boolean NEED_SESSION = false;

    // 姓名
	private String name = null;

    // 公司名称
	private String companyName = null;

    // 手机号
	private String mobile = null;

    // 手机卡id (imsi)
	private String mobileCardId = null;

    // 设备id
	private String deviceId = null;

    // 头像url
	private String profilePicUrl = null;

    // 省
	private String provinceName = null;

    // 市
	private String cityName = null;

    // 短信验证码
	private String identifyCode = null;


    public String getAPI_NAME() {
        return this.API_NAME;
    }

    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
    }

    public String getVERSION() {
        return this.VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public boolean isNEED_ECODE() {
        return this.NEED_ECODE;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return this.NEED_SESSION;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobileCardId() {
        return this.mobileCardId;
    }

    public void setMobileCardId(String mobileCardId) {
        this.mobileCardId = mobileCardId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProfilePicUrl() {
        return this.profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getProvinceName() {
        return this.provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return this.cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getIdentifyCode() {
        return this.identifyCode;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    @Override
    public String toString() {
        return "name=" + name + ", companyName=" + companyName + ", mobile=" + mobile + ", mobileCardId="
                + mobileCardId + ", deviceId=" + deviceId + ", profilePicUrl=" + profilePicUrl
                + ", provinceName=" + provinceName + ", cityName=" + cityName;
    }
}
