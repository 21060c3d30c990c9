/*
 * Holds the logged-in user's profile plus derived display and state helpers. getImgUri picks an
 * avatar URL and resolves it through BitmapUtils and NetUtils. getMsfRate hides the initial rate
 * behind "--". The login-type checks combine mobile with accountType. Several string fields start
 * as "" and some getters map null to "", so callers may see empty strings instead of nulls.
 */
package com.tmall.mmaster.net.dto;

import android.net.Uri;
import android.text.TextUtils;

import com.tmall.mmaster.util.BitmapUtils;
import com.tmall.mmaster.util.NetUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 登陆成功后用户信息的实体类
 */
public class MsfUserDTO implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The default "" only covers a fresh instance; setName can still store null.
     */
    private String name = "";
    private String companyName = "";
    private String mobile; // 电话号码
    private String mobileCardId;
    private String deviceId;
    private Long roleType;
    private Long bizType;
    private int status;
    private int identifyCount;
    private Date regTime;
    private Date loginTime;
    private String regIp;
    /**
     * identifyCode starts as null, so an unset code shows as "null" in toString.
     */
    private String identifyCode = null;
    private String system;
    private String ttid;
    private String picUrl;
    private String picData;
    private String cityName;
    private String cityCode;
    /**
     * "0.0" is the initial value that getMsfRate turns into "--".
     */
    private String msfRate = "0.0";
    private String profilePicUrl;
    private String provinceName;
    private String storeName = "";
    private String accountType = "";
    
    /**
     * bizTypes holds several types in one string, which hasBizType searches by substring.
     */
    private String bizTypes;
    private String taobaoNick;
    private Long taobaoId;
    
    private String accessToken;
    
    private String tab1Url = "";
    private String tab2Url = "";
    private String tab3Url = "";
    /**
     * isAutoLogin can be set either way through setAutoLogin, while autoLogin() can only switch it
     * on.
     */
    private boolean isAutoLogin = false;

    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public String getBizTypes() {
        return bizTypes;
    }

    /**
     * The check is a plain substring match, not a token match. For example, with bizTypes "12,30",
     * asking for "2" or "3" returns true. A null bizTypes returns false.
     */
    public boolean hasBizType(String type) {
        return null != bizTypes && bizTypes.contains(type);
    }

    public void setBizTypes(String bizTypes) {
        this.bizTypes = bizTypes;
    }

    /**
     * @return 头像的Uri
     */
    public Uri getImgUri(int size) {
        // The local picUrl shadows the field. profilePicUrl wins when it is non-empty, otherwise
        // the picUrl field is used, and an empty string counts as absent.
        String picUrl = null;
        if (!TextUtils.isEmpty(this.profilePicUrl)) {
            picUrl = this.profilePicUrl;
        } else if (!TextUtils.isEmpty(this.picUrl)) {
            picUrl = this.picUrl;
        }

        // When neither URL is set the result is null, so callers must handle a missing avatar.
        Uri uri = null;
        if (picUrl != null) {
            // The raw URL is first rebuilt by BitmapUtils, then turned into a Uri for the
            // requested size by NetUtils.
            picUrl = BitmapUtils.buildImageUrl(picUrl);
            uri = NetUtils.getImageUri(picUrl, size);
        }
        return uri;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getTab1Url() {
        return tab1Url;
    }

    public void setTab1Url(String tab1Url) {
        this.tab1Url = tab1Url;
    }

    public String getTab2Url() {
        return tab2Url;
    }

    public void setTab2Url(String tab2Url) {
        this.tab2Url = tab2Url;
    }

    public String getTab3Url() {
        return tab3Url;
    }

    public void setTab3Url(String tab3Url) {
        this.tab3Url = tab3Url;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void autoLogin() {
        this.isAutoLogin = true;
    }

    public String getTtid() {
        return ttid;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setCompanyName(String company_name) {
        this.companyName = company_name;
    }

    public String getCompanyName() {
        // A null company name is returned as "", even though setCompanyName accepts null.
        return this.companyName == null ? "" : this.companyName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobileCardId(String mobileCardId) {
        this.mobileCardId = mobileCardId;
    }

    public String getMobileCardId() {
        return this.mobileCardId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setRoleType(Long roleType) {
        this.roleType = roleType;
    }

    public Long getRoleType() {
        return this.roleType;
    }

    public void setBizType(Long bizType) {
        this.bizType = bizType;
    }

    public Long getBizType() {
        return this.bizType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public void setRegTime(Date regTime) {
        this.regTime = regTime;
    }

    public Date getRegTime() {
        return this.regTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public Date getLoginTime() {
        return this.loginTime;
    }

    public void setRegIp(String regIp) {
        this.regIp = regIp;
    }

    public String getRegIp() {
        return this.regIp;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getIdentifyCode() {
        return identifyCode;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicData() {
        // A null picData is returned as "", though toString prints the raw field as "null".
        return picData == null ? "" : picData;
    }

    public void setPicData(String picData) {
        this.picData = picData;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public int getIdentifyCount() {
        return identifyCount;
    }

    public void setIdentifyCount(int identifyCount) {
        this.identifyCount = identifyCount;
    }

    /**
     * A null, empty or "0.0" rate yields "--". For example, "0.0" becomes "--" while "0.95" is
     * returned unchanged.
     */
    public String getMsfRate() {
        // 如果历史成功率是初始值，就显示“--”
        if (this.msfRate != null && !"".equals(msfRate) && !"0.0".equals(msfRate)) {
            return this.msfRate;
        } else {
            return "--";
        }
    }

    public void setMsfRate(String msfRate) {
        this.msfRate = msfRate;
    }

    public Long getTaobaoId() {
        return taobaoId;
    }

    public void setTaobaoId(Long taobaoId) {
        this.taobaoId = taobaoId;
    }

    public String getTaobaoNick() {
        return taobaoNick;
    }

    public void setTaobaoNick(String taobaoNick) {
        this.taobaoNick = taobaoNick;
    }

    /**
     * A user counts as complete only with a non-null, non-empty mobile.
     */
    public boolean containMustParam() {
        return mobile != null && !mobile.equals("");
    }
    
    public boolean isTaobaoLogin() {
    	// TextUtils.equals handles a null accountType without throwing. Only the exact value
    	// "taobao" counts.
    	return TextUtils.equals(getAccountType(), "taobao");
    }
    
    public boolean isMobileLogin() {
        // A mobile login needs a mobile number and an accountType other than "taobao". A Taobao
        // account that also has a mobile therefore counts only as a Taobao login.
        return containMustParam() && !isTaobaoLogin();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        // toString prints raw fields, so msfRate appears as stored rather than as "--". It leaves
        // out ttid, profilePicUrl, provinceName, storeName, accountType, bizTypes, accessToken,
        // the tab URLs and the auto-login flag.
        return "MsfUserDTO{" +
                "name='" + name + '\'' +
                ", companyName='" + companyName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", mobileCardId='" + mobileCardId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", roleType=" + roleType +
                ", bizType=" + bizType +
                ", status=" + status +
                ", identifyCount=" + identifyCount +
                ", regTime=" + regTime +
                ", loginTime=" + loginTime +
                ", regIp='" + regIp + '\'' +
                ", identifyCode='" + identifyCode + '\'' +
                ", system='" + system + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", picData='" + picData + '\'' +
                ", cityName='" + cityName + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", msfRate='" + msfRate + '\'' +
                ", taobaoId=" + taobaoId +
                ", taobaoNick='" + taobaoNick + '\'' +
                '}';
    }
}
