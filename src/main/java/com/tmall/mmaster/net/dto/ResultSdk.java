/*
 * A generic outcome wrapper for a service call: a success flag, an error code and message, a
 * payload, and timing values. A new instance describes a failure, markSuccess turns it into a
 * success, and syncRet or syncError copy failure details out of an MtopResponse. The tasks in this
 * package build one and pass it to a Handler as the message object.
 */
package com.tmall.mmaster.net.dto;

import java.io.Serializable;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 返回用户操作是否成功的信息
 */
public class ResultSdk<T> implements Serializable {

    private static final long serialVersionUID = 541082671323963933L;

    /**
     * The defaults make a new, untouched result read as a failure with code "-1" and a generic
     * server-error message. That is why the tasks can send an unfilled instance after an
     * exception.
     */
    private boolean success = false; // 这次操作是否成功

    private String errorMessage = "服务端错误，请稍后重试。"; // 错误信息

    private String errorCode = "-1"; // 错误码：0：成功，-1：失败

    private T object; // 返回给客户的实体

    private Long costTime; // 服务端耗费的时间

    private Long gmtCurrentTime; // 服务器当前时间

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        // A code of "-1" forces success to false. Any other code, "0" included, leaves success
        // unchanged, so success is only turned on by setSuccess or markSuccess.
        if (null != errorCode && errorCode.equals("-1")) {
            this.success = false;
        }
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public Long getCostTime() {
        return costTime;
    }

    public void setCostTime(Long costTime) {
        this.costTime = costTime;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public Long getGmtCurrentTime() {
        return gmtCurrentTime;
    }

    public void setGmtCurrentTime(Long gmtCurrentTime) {
        this.gmtCurrentTime = gmtCurrentTime;
    }

    // 返回成功
    public void markSuccess(){
    	// success is set before the code "0"; since "0" does not touch the flag, it stays true,
    	// and the message is cleared.
    	setSuccess(true);
    	setErrorCode("0");
    	setErrorMessage("");
    }
    
    /**
     * 同步mtop失败的结果码跟说明
     * 
     * @param response
     */
    public void syncRet(MtopResponse response) {
        if (response == null) {
            return;
        }
        // Only the first ret entry is read. An entry like "E01::bad input" splits into code "E01"
        // and message "bad input". An entry with no "::" or with more than one falls through to
        // retCode and retMsg.
        String[] rets = response.getRet();
        if (rets != null && rets.length > 0) {
            String[] piecesStr = rets[0].split("::");
            if (piecesStr.length == 2) {
                this.setErrorCode(piecesStr[0]);
                this.setErrorMessage(piecesStr[1]);
                return;
            }
        }
        this.setErrorCode(response.getRetCode());
        this.setErrorMessage(response.getRetMsg());
    }

    /**
     * 同步后台的失败原因
     * 
     * @param response
     */
    public void syncError(MtopResponse response) {
        // The keys are looked up in the response's data JSON, not in ret. Each key is copied on
        // its own, so a missing or unreadable one keeps the earlier value.
        if (response == null || response.getDataJsonObject() == null) {
            return;
        }
        if (response.getDataJsonObject().has("errorCode")) {
            try {
                this.setErrorCode(response.getDataJsonObject().getString("errorCode"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (response.getDataJsonObject().has("errorMessage")) {
            try {
                this.setErrorMessage(response.getDataJsonObject().getString("errorMessage"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The stored code is compared exactly with the given one, for example is("0") after
     * markSuccess returns true.
     */
    public boolean is(String code) {
        return this.errorCode.equals(code);
    }

    @Override
    public String toString() {
        return "ResultSdk{" +
                "success=" + success +
                ", errorMessage='" + errorMessage + '\'' +
                ", errorCode=" + errorCode +
                ", object=" + object +
                ", costTime=" + costTime +
                ", gmtCurrentTime=" + gmtCurrentTime +
                '}';
    }
}
