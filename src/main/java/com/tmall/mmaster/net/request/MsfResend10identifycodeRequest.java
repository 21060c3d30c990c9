/*
 * Holds the parameters for resending the verification code as an IMTOPDataObject bean. The API
 * name is mtop.tmall.msf.top.resend10identifycode at version 1.0, with both flags false. Unlike
 * most sibling requests, it carries no access token. Its values are a phone number and an order
 * id, both longs defaulting to 0, plus an app-info JSON string that is stored without parsing.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：重新发送验证码
 */
public class MsfResend10identifycodeRequest implements IMTOPDataObject{
    //API名称
    private String API_NAME = "mtop.tmall.msf.top.resend10identifycode";

    //版本号
    private String VERSION = "1.0";

    //是否需要ecode
    private boolean NEED_ECODE = false;

    //是否需要session
    private boolean NEED_SESSION = false;



    // 用户电话
    private long phone = 0;
    
    //订单编号
    private long orderId = 0;
    
    // appInfoDTO的json字符串
    private String appInfoDTOStr = null;

    
    public String getAPI_NAME() {
        return this.API_NAME;
    }

    /**
     * Sets any API name string without validation.
     */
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



    
    public long getPhone() {
        return this.phone;
    }

    /**
     * Stores the phone as a long. A long cannot keep leading zeros or a plus sign, and the default
     * is 0.
     */
    public void setPhone(long phone) {
        this.phone = phone;
    }

    public long getOrderId() {
        return this.orderId;
    }

    /**
     * Accepts any long order id, unchecked, with 0 left if unset.
     */
    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getAppInfoDTOStr() {
        return this.appInfoDTOStr;
    }

    /**
     * Keeps the JSON text as given. It is neither parsed nor checked here.
     */
    public void setAppInfoDTOStr(String appInfoDTOStr) {
        this.appInfoDTOStr = appInfoDTOStr;
    }

    /**
     * Prints the order id first, then the phone and the JSON string, for example "orderId=0,
     * phone=0, appInfoDTOStr=null" for a fresh instance.
     */
    @Override
    public String toString() {
        return "orderId="+orderId+", phone="+phone+", appInfoDTOStr="+appInfoDTOStr;
    }
    
}
