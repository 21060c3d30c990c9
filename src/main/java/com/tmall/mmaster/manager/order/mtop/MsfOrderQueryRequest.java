package com.tmall.mmaster.manager.order.mtop;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 订单查询-mtop
 */
public class MsfOrderQueryRequest implements IMTOPDataObject {
    
    /** MTOP API NAME */
    private String API_NAME = "msf.order.query";

    /** API VERSION */
    private String VERSION = "1.0";

    /** IS NEED ECODE */
    private boolean NEED_ECODE = false;

    /** IS NEED SESSION. */
    private boolean NEED_SESSION = false;
    
    /**
     * Carries the query as a single string; the class does no parsing or validation of it, and it
     * stays null until set.
     */
    private String msfOrderQuery = null;
    
    

    /**
     * May return null when the setter was never called.
     */
    public String getMsfOrderQuery() {
        return msfOrderQuery;
    }
    public void setMsfOrderQuery(String msfOrderQuery) {
        this.msfOrderQuery = msfOrderQuery;
    }


    /**
     * Defaults to "msf.order.query"; the setter can change it per instance, so a caller that
     * reuses this object sees whatever was last set.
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


    /**
     * Both flags default to false and are plain mutable fields, not constants.
     */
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
}
