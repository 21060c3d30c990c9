package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Request body for the mtop call named in API_NAME. Instances are passed to the mtop builder, the
 * same way LocationService sends its location report.
 */
public class MsfUpdateServiceRequest implements IMTOPDataObject {

    /**
     * API_NAME and VERSION together select the remote API, so changing either one targets a
     * different endpoint.
     */
    private String API_NAME = "mtop.tmall.fuwufront.msf.updateService";

    private String VERSION = "1.0";

    /**
     * Both flags start false, and nothing in this class sets them to true.
     */
    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    private String reason = null;

    /**
     * actionType, price and taskId are primitive longs, so an unset value reads as 0 and cannot be
     * told apart from an explicit 0.
     */
    private long actionType = 0;

    private String picUrlStr = null;

    private long price = 0;

    private String memo = null;

    private String accessToken = null;

    private long taskId = 0;

    private String code = null;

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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getActionType() {
        return actionType;
    }

    public void setActionType(long actionType) {
        this.actionType = actionType;
    }

    public String getPicUrlStr() {
        return picUrlStr;
    }

    public void setPicUrlStr(String picUrlStr) {
        this.picUrlStr = picUrlStr;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // Lists only the payload fields, not API_NAME, VERSION or the flags. A null string prints
        // as "null".
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("memo=").append(memo);
        strBuilder.append(", picUrlStr=").append(picUrlStr);
        strBuilder.append(", accessToken=").append(accessToken);
        strBuilder.append(", taskId=").append(taskId);
        strBuilder.append(", reason=").append(reason);
        strBuilder.append(", price=").append(price);
        strBuilder.append(", code=").append(code);
        strBuilder.append(", actionType=").append(actionType);
        return strBuilder.toString();
    }
}
