/*
 * Holds the login parameters for the call named in API_NAME as an IMTOPDataObject. These are a
 * mobile number, an identify code and a device id, with version "1.0" and NEED_ECODE and
 * NEED_SESSION both off.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MsfLoginRequest implements IMTOPDataObject {

    private String API_NAME = "mtop.tmall.fuwufront.msf.login";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;


    /**
     * All three parameters start null, and each one stays null until its own setter runs.
     */
    private String mobile = null;
    private String identifyCode = null;
    private String deviceId = null;


    public String getAPI_NAME() {
        return API_NAME;
    }

    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdentifyCode() {
        return identifyCode;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // The label is spelled "deviceID" although the field is deviceId, and the order is mobile,
        // device, then code, not the order the fields are declared. Anything that reads these log
        // lines must match this text exactly.
        return "mobile=" + mobile + ", deviceID=" + deviceId + ", identifyCode=" + identifyCode;
    }
}
