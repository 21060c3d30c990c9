/*
 * Carries only an access token for the underway-task-list call named in API_NAME, with version
 * "1.0" and NEED_ECODE and NEED_SESSION both off.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MsfQueryUnderwayTaskListRequest implements IMTOPDataObject {

    private String API_NAME = "mtop.tmall.fuwufront.msf.queryUnderwayTaskList";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    /**
     * The sole query parameter, null until setAccessToken runs. The class has no toString
     * override, so logging it shows the default Object text.
     */
    private String accessToken = null;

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

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

}
