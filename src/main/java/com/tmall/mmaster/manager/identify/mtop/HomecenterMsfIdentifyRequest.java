/*
 * Request object for homecenter.msf.identify, version "1.0", needing neither ecode nor session by
 * default. Its one payload, msfIdentifyDTO, is held as a String, so the DTO has to be supplied
 * already turned into text.
 */
package com.tmall.mmaster.manager.identify.mtop;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class HomecenterMsfIdentifyRequest implements IMTOPDataObject {

    private String API_NAME = "homecenter.msf.identify";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    /**
     * Null until setMsfIdentifyDTO is called; the getters and setters in this class do no checking
     * or conversion.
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

}
