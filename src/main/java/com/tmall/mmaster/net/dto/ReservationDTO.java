package com.tmall.mmaster.net.dto;

import java.io.Serializable;

/**
 * A reservation chosen by the worker: date "yyyy-MM-dd" and the slot index of the time wheel.
 */
public class ReservationDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it stays null until set.
     */
    private Long hexiaoTaskId;
    /**
     * Text "yyyy-MM-dd", whereas TaskDetailDTO.resvDate is a time in ms.
     */
    private String resvDate;
    /**
     * Index of the chosen slot on the time wheel, not a clock time.
     */
    private int resvTime;
    private String workerName;
    private String workerMobile;

    public void setHexiaoTaskId(Long hexiaoTaskId) {
        this.hexiaoTaskId = hexiaoTaskId;
    }

    public String getResvDate() {
        return resvDate;
    }

    public void setResvDate(String resvDate) {
        this.resvDate = resvDate;
    }

    public int getResvTime() {
        return resvTime;
    }

    public void setResvTime(int resvTime) {
        this.resvTime = resvTime;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    public void setWorkerMobile(String workerMobile) {
        this.workerMobile = workerMobile;
    }
}
