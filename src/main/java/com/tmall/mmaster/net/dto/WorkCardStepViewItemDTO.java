package com.tmall.mmaster.net.dto;

import java.io.Serializable;

/**
 * One step of a work card's service progress (WorkCardDTO.progressList). The list is handed to
 * StepViewActivity in the "list" extra.
 */
public class WorkCardStepViewItemDTO implements Serializable {

    /**
     * Fixed version; the public view flags below are serialized too.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String processDate; // 处理时间

    /**
     * Set by StepViewAdapter for the first and last step shown; not part of the server data.
     */
    public boolean isNewest;
    /**
     * Like isNewest, a plain public field with no accessors; both start false.
     */
    public boolean isOldest;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProcessDate() {
        return processDate;
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }
}
