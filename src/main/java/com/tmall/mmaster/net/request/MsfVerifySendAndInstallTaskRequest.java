package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Request for the verifySendAndInstallTask API, which sends a task id, an identify code and the
 * auctions string.
 */
public class MsfVerifySendAndInstallTaskRequest implements IMTOPDataObject {

    private String API_NAME = "mtop.tmall.fuwufront.msf.verifySendAndInstallTask";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    private String identifyCode = null;

    private String accessToken = null;

    /**
     * Primitive long, so an unset taskId reads as 0. MsfVerifiedTaskRequest uses a nullable Long
     * for the same idea.
     */
    private long taskId = 0;

    /**
     * auctions is a single String, so callers must encode any list into it themselves.
     */
    private String auctions = null;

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

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getAuctions() {
        return auctions;
    }

    public void setAuctions(String auctions) {
        this.auctions = auctions;
    }

    @Override
    public String toString() {
        // Null strings print as "null"; taskId always prints a number.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("accessToken=").append(accessToken);
        strBuilder.append(", taskId=").append(taskId);
        strBuilder.append(", identifyCode=").append(identifyCode);
        strBuilder.append(", auctions=").append(auctions);
        return strBuilder.toString();
    }
}
