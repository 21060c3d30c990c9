/*
 * Request data object for the MTOP call named "msf.user.signInOrResend", version "1.0", sent
 * without an ecode or a session and carrying one payload value, codeReq. The fields hold those
 * defaults, but every one has a public setter, so a caller can change any of them before the
 * request is built.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MsfUserSignInOrResendRequest implements IMTOPDataObject {

    private String API_NAME = "msf.user.signInOrResend";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = false;
    private boolean NEED_SESSION = false;
    /**
     * Stays null until setCodeReq is called, so a request built without it carries no code.
     */
    private String codeReq = null;

    public String getAPI_NAME() {
        return API_NAME;
    }

    public void setAPI_NAME(String aPI_NAME) {
        API_NAME = aPI_NAME;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String vERSION) {
        VERSION = vERSION;
    }

    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }

    public void setNEED_ECODE(boolean nEED_ECODE) {
        NEED_ECODE = nEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }

    public void setNEED_SESSION(boolean nEED_SESSION) {
        NEED_SESSION = nEED_SESSION;
    }

    public String getCodeReq() {
        return codeReq;
    }

    public void setCodeReq(String codeReq) {
        this.codeReq = codeReq;
    }

    @Override
    public String toString() {
        return "codeReq=" + codeReq;
    }
}
