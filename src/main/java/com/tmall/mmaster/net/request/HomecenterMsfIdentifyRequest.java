/*
 * Holds the parameters of one "homecenter.msf.identify" call as an IMTOPDataObject. These are the
 * API name, version "1.0", NEED_ECODE and NEED_SESSION both off, and a single string payload.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class HomecenterMsfIdentifyRequest implements IMTOPDataObject {
    /**
     * Has a setter, so one instance can be pointed at a different API name before it is sent.
     */
    private String API_NAME = "homecenter.msf.identify";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    /**
     * Kept as a String, so a structured payload must be serialized before setMsfIdentifyDTO; it
     * stays null until set.
     */
    private String msfIdentifyDTO = null;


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

    public String getMsfIdentifyDTO() {
        return msfIdentifyDTO;
    }

    public void setMsfIdentifyDTO(String msfIdentifyDTO) {
        this.msfIdentifyDTO = msfIdentifyDTO;
    }

    @Override
    public String toString() {
        // Only the payload is printed; the API name, version and flags are left out of the text.
        return "msfIdentifyDTO=" + msfIdentifyDTO;
    }
}
