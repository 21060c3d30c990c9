/*
 * Holds the parameters of the login call named in API_NAME as an IMTOPDataObject. It carries an
 * app version and the user data as a string, with NEED_ECODE off and NEED_SESSION on.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MsfAppTaobaoLoginRequest implements IMTOPDataObject {

    private String API_NAME = "mtop.tmall.msf.app.login";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    /**
     * Among these request classes this is the only one whose NEED_SESSION defaults to true; all
     * the others start false.
     */
    private boolean NEED_SESSION = true;


    private String appVersion = null;

    /**
     * Serialized user data, left null until setMsfUserDTO runs, just like appVersion.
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

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getMsfUserDTO() {
        return msfUserDTO;
    }

    public void setMsfUserDTO(String msfUserDTO) {
        this.msfUserDTO = msfUserDTO;
    }

    @Override
    public String toString() {
        // Prints both parameters, payload first and then version, for example "msfUserDTO=null,
        // appVersion=null" before either is set.
        return "msfUserDTO=" + msfUserDTO + ", appVersion=" + appVersion;
    }
}
