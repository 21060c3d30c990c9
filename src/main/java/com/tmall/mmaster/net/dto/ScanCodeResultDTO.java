package com.tmall.mmaster.net.dto;

import java.io.Serializable;

/**
 * The task a scanned code belongs to (msf.scanCode).
 */
public class ScanCodeResultDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so it is null when the reply carries no id; unboxing it then throws.
     */
    private Long id;
    private String workCardId;
    /**
     * Same text codes as the bizType and workCardStatus fields of TaskDetailDTO.
     */
    private String bizType;
    private String workCardStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWorkCardId() {
        return workCardId;
    }

    public void setWorkCardId(String workCardId) {
        this.workCardId = workCardId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getWorkCardStatus() {
        return workCardStatus;
    }

    public void setWorkCardStatus(String workCardStatus) {
        this.workCardStatus = workCardStatus;
    }
}
