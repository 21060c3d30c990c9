/*
 * Holds the parameters of one "homecenter.msf.updateUser" call as an IMTOPDataObject. It uses
 * version "1.0", has NEED_ECODE and NEED_SESSION off, and carries the user data as one string.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class HomecenterMsfUpdateUserRequest implements IMTOPDataObject {
    private String API_NAME = "homecenter.msf.updateUser";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    /**
     * A String field, so the user data must already be text when set. It stays null otherwise.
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

    public String getMsfUserDTO() {
        return msfUserDTO;
    }

    public void setMsfUserDTO(String msfUserDTO) {
        this.msfUserDTO = msfUserDTO;
    }

    @Override
    public String toString() {
        // Prints only the user payload; before it is set the result reads "msfUserDTO=null".
        return "msfUserDTO=" + msfUserDTO;
    }
}
