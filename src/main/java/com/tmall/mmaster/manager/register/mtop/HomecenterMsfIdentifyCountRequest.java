package com.tmall.mmaster.manager.register.mtop;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 获取已确认上门单数
 */
public class HomecenterMsfIdentifyCountRequest implements IMTOPDataObject {
    
    /** MTOP API NAME */
    private String API_NAME = "homecenter.msf.getIdentifyCount";

    /** API VERSION */
    private String VERSION = "1.0";

    /** IS NEED ECODE */
    private boolean NEED_ECODE = false;

    /** IS NEED SESSION. */
    private boolean NEED_SESSION = false;
    
    /**
     * Stays null until set; the class does not check the format of the number.
     */
    private String userMobile = null;


    /**
     * Defaults to "homecenter.msf.getIdentifyCount" and version "1.0"; each instance keeps its own
     * copy, changed only through the setters below.
     */
    public String getAPI_NAME() {
        return API_NAME;
    }


    /**
     * @param apiName
     *            the aPI_NAME to set
     */
    public void setAPI_NAME(String apiName) {
        API_NAME = apiName;
    }


    public String getVERSION() {
        return VERSION;
    }


    /**
     * @param version
     *            the vERSION to set
     */
    public void setVERSION(String version) {
        VERSION = version;
    }


    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }


    /**
     * @param needEcode
     *            the nEED_ECODE to set
     */
    public void setNEED_ECODE(boolean needEcode) {
        NEED_ECODE = needEcode;
    }


    /**
     * NEED_ECODE and NEED_SESSION both start false here, so this request goes out with neither
     * unless a caller flips them.
     */
    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }


    /**
     * @param needSession
     *            the nEED_SESSION to set
     */
    public void setNEED_SESSION(boolean needSession) {
        NEED_SESSION = needSession;
    }


    public String getUserMobile() {
        return userMobile;
    }


    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

}
