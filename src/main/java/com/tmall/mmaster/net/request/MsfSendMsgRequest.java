/*
 * Bundles a mobile number and a len value for the send-message call as an IMTOPDataObject bean.
 * Its API name, homecenter.msf.sendMsg, lacks the mtop prefix used by most siblings. This class
 * defines no toString, so Object's default class-name-and-hash form is used.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：向用户发送短信
 */
public class MsfSendMsgRequest implements IMTOPDataObject{
	//API名称
	private String API_NAME = "homecenter.msf.sendMsg";

	//版本号
	private String VERSION = "1.0";

    //是否需要ecode
	private boolean NEED_ECODE = false;

	//是否需要session
	private boolean NEED_SESSION = false;


	/**
	 * Defaults to 0 and is read and written only through getLen and setLen. Nothing here bounds
	 * it.
	 */
	private long len = 0;

    // 用户手机
	private long mobile = 0;

	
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




    
    public long getLen() {
        return this.len;
    }

    /**
     * Stores any long without a range check.
     */
    public void setLen(long len) {
        this.len = len;
    }

    public long getMobile() {
        return this.mobile;
    }

    /**
     * Holds the mobile as a long, which cannot keep leading zeros, and defaults to 0.
     */
    public void setMobile(long mobile) {
        this.mobile = mobile;
    }


    
}
