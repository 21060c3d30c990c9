package com.tmall.mmaster.manager.register.mtop;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 用户注册-mtop
 */
public class HomecenterMsfRegisterRequest implements IMTOPDataObject {
    
    /** MTOP API NAME */
    private String API_NAME = "homecenter.msf.register";

    /** API VERSION */
    private String VERSION = "1.0";

    /** IS NEED ECODE */
    private boolean NEED_ECODE = false;

    /** IS NEED SESSION. */
    private boolean NEED_SESSION = false;
    
    /**
     * Both payload fields are plain strings that stay null until set; the user data is held as one
     * string rather than as an MsfUserDTO object.
     */
    private String identifyCode = null;
    
    /**
     * Any text conversion of the user data has to happen before setMsfUserDTO, because this class
     * stores exactly the string it is given.
     */
    private String msfUserDTO = null;
    
    /**
     * Defaults to "homecenter.msf.register" at version "1.0"; the setters can overwrite both per
     * instance.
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
     * Defaults to false, the same as the other request classes in this program.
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


    public String getIdentifyCode() {
        return identifyCode;
    }


    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }


    public String getMsfUserDTO() {
        return msfUserDTO;
    }


    public void setMsfUserDTO(String msfUserDTO) {
        this.msfUserDTO = msfUserDTO;
    }
}
