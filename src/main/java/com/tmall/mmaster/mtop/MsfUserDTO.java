/*
 * Holds a registered user's profile and login record: identity, contact and device data, password
 * fields, role and business types, status, registration and login times and places, a count of
 * identifications and a linked account id and nickname. It is a Serializable bean whose accessors
 * assign and return fields without checks, with a few fields given defaults.
 */
package com.tmall.mmaster.mtop;

import java.io.Serializable;
import java.util.Date;

public class MsfUserDTO implements Serializable {
	/**
	 * Fixed at 1; older serialized copies read back only while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	// 主键ID
	private Long id;

	private Date gmtCreate;

	private Date gmtModified;

	// 姓名
	private String name = "";

	// 公司名称
	private String companyName = "";

	// 手机号码
	private Long mobile;

	// 手机卡序列号
	private String mobileCardId;

	// 设备ID
	private String deviceId;

	// 密码密文
	private String password;

	// 密码查看
	private String passwordView;

	// 角色类型
	private Long roleType;

	// 业务类型
	private Long bizType;

	// 状态
	private Short status;

	// 注册时间
	private Date regTime;

	// 最后登录时间
	private Date loginTime;

	// 注册IP
	private String regIp;

	// 身份证号
	private String idCard;

	/**
	 * Starts at 0 and is replaced wholesale by setIdentifyCount; nothing in this class increments
	 * it.
	 */
	private int identifyCount = 0;

    private String loginIp;
	
	/**
	 * Primitive doubles, so a missing registration position reads as 0.0, which cannot be told
	 * apart from a real coordinate of 0.
	 */
	private double registerLongitude;
	private double registerLatitude;
	/**
	 * The field is named isWorkerBroker but its accessors are isWorkerBroker() and
	 * setWorkerBroker(), so bean tools see a property called workerBroker.
	 */
	private boolean isWorkerBroker;
	
	 /** 淘宝用户ID */
    private Long taobaoId;

    /** 用户名 */
    private String taobaoNick;
    
	
	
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

    public boolean isWorkerBroker() {
		return isWorkerBroker;
	}

	public void setWorkerBroker(boolean isWorkerBroker) {
		this.isWorkerBroker = isWorkerBroker;
	}

	public double getRegisterLongitude() {
		return registerLongitude;
	}

	public void setRegisterLongitude(double registerLongitude) {
		this.registerLongitude = registerLongitude;
	}

	public double getRegisterLatitude() {
		return registerLatitude;
	}

	public void setRegisterLatitude(double registerLatitude) {
		this.registerLatitude = registerLatitude;
	}

	public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    /**
     * Wrapper fields such as id, mobile, roleType, bizType and status stay null until set;
     * unboxing them while unset throws NullPointerException.
     */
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
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setMobile(Long mobile) {
		this.mobile = mobile;
	}
	public Long getMobile() {
		return mobile;
	}
	public void setMobileCardId(String mobileCardId) {
		this.mobileCardId = mobileCardId;
	}
	public String getMobileCardId() {
		return mobileCardId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	/**
	 * password and passwordView are independent fields; setting one does not touch the other.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return password;
	}
	public void setPasswordView(String passwordView) {
		this.passwordView = passwordView;
	}
	public String getPasswordView() {
		return passwordView;
	}
	public void setRoleType(Long roleType) {
		this.roleType = roleType;
	}
	public Long getRoleType() {
		return roleType;
	}
	public void setBizType(Long bizType) {
		this.bizType = bizType;
	}
	public Long getBizType() {
		return bizType;
	}
	public void setStatus(Short status) {
		this.status = status;
	}
	public Short getStatus() {
		return status;
	}
	public void setRegTime(Date regTime) {
		this.regTime = regTime;
	}
	public Date getRegTime() {
		return regTime;
	}
	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}
	public Date getLoginTime() {
		return loginTime;
	}
	public void setRegIp(String regIp) {
		this.regIp = regIp;
	}
	public String getRegIp() {
		return regIp;
	}
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	public String getIdCard() {
		return idCard;
	}
	public int getIdentifyCount() {
		return identifyCount;
	}
	public void setIdentifyCount(int identifyCount) {
		this.identifyCount = identifyCount;
	}
}
