/*
 * Holds the parameters of the task-detail call named in API_NAME: business order id, service code,
 * access token and task id, with version "1.0" and both flags off. Unlike
 * MsfQueryTaskDetailRequest, both ids here are primitive longs.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MsfQueryTaskIdentifyRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.tmall.fuwufront.msf.getTaskDetail";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    /**
     * A primitive long, so an id that was never set reads as 0 rather than null. taskId behaves
     * the same way.
     */
    private long bizOrderId = 0;

    private String serviceCode = null;

    private String accessToken = null;

    private long taskId = 0;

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

    public long getBizOrderId() {
        return bizOrderId;
    }

    public void setBizOrderId(long bizOrderId) {
        this.bizOrderId = bizOrderId;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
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

    @Override
    public String toString() {
        // Prints all four parameters. An unset id appears as 0, for example "taskId=0", where the
        // detail request would show null.
        return "accessToken=" + accessToken + ", taskId=" +
                taskId + ", bizOrderId=" + bizOrderId + ", serviceCode=" + serviceCode;
    }
}
