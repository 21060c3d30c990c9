/*
 * Carries the access token for the complete-all-tasks call named in API_NAME.
 * TaskListModel.completeAllTasks sends it through MasterApplication.getMtopBuilder, with version
 * "1.0" and both flags off.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MsfCompleteAllTasksRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.tmall.fuwufront.msf.completeAllTasks";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    /**
     * Set by completeAllTasks from its argument; it stays null until then.
     */
    private String accessToken = null;

    /**
     * completeAllTasks logs this name after the call, not the request object.
     */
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

    @Override
    public String toString() {
        // The string form consists of the token alone, labelled "accessToken=".
        return "accessToken=" + accessToken;
    }
}
