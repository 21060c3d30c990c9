/*
 * Request object for homecenter.msf.updateUser, version "1.0", with NEED_ECODE and NEED_SESSION
 * false. It holds the same identifyCode and msfUserDTO string payloads as
 * HomecenterMsfLoginRequest; only the API name differs between the two classes.
 */
package com.tmall.mmaster.manager.login.mtop;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class HomecenterMsfUpdateRequest implements IMTOPDataObject {

    private String API_NAME = "homecenter.msf.updateUser";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    /**
     * Starts null like msfUserDTO; the setters store values unchanged.
     */
    private String identifyCode = null;

    /**
     * The user object goes in as a String, already serialized by the caller.
     */
    private String msfUserDTO = null;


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
