package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Request for msf.user.bindTaobaoCertified. Its only payload is msfUserDTO, which is held as a
 * String, so callers must build its string form themselves.
 */
public class MsfUserBindTaobaoCertifiedRequest implements IMTOPDataObject {
    /**
     * Unlike the fuwufront requests, this API name has no "mtop.tmall" prefix.
     */
    private String API_NAME = "msf.user.bindTaobaoCertified";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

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
        // Prints only msfUserDTO; a null value prints as "null".
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("msfUserDTO=").append(msfUserDTO);
        return strBuilder.toString();
    }
}
