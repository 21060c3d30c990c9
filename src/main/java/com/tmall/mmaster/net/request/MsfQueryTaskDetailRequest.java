/*
 * Holds the query parameters for fetching one task's details. These are the task id, access token,
 * business order id, service code, tp id, service type and out id, alongside the standard API
 * name, version and flags. The getters and setters read and write these fields directly, with no
 * checks.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MsfQueryTaskDetailRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.tmall.fuwufront.msf.queryTaskDetail";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    /**
     * The boxed Long fields can stay null to mean "not given", while serviceType is a primitive
     * int that reads 0 when never set.
     */
    private Long taskId = null;
    private String accessToken = null;
    /**
     * bizOrderId, serviceCode, tpId and outId have no initializer, so they start null, the same as
     * the explicitly nulled taskId.
     */
    private Long bizOrderId;
    private String serviceCode;
    private Long tpId;
    private int serviceType;
    private String outId;


    public Long getBizOrderId() {
        return bizOrderId;
    }

    public void setBizOrderId(Long bizOrderId) {
        this.bizOrderId = bizOrderId;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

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

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getTpId() {
        return tpId;
    }

    public void setTpId(Long tpId) {
        this.tpId = tpId;
    }

    public String getOutId() {
        return outId;
    }

    public void setOutId(String outId) {
        this.outId = outId;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public String toString() {
        // tpId, serviceType and outId are left out, so this text shows only four of the seven
        // parameters.
        return "accessToken=" + accessToken + ", taskId=" +
                taskId + ", bizOrderId=" + bizOrderId + ", serviceCode=" + serviceCode;
    }
}
