package com.tmall.mmaster.net.dto;

import java.io.Serializable;
import java.util.List;

/**
 * What TaskStoreIdentifyActivity hands to TaskStoreVerifyTask to verify a store task.
 */
public class TaskStoreVerifiedDTO implements Serializable {

    /**
     * Fixed version, so a serialized instance stays readable while the fields keep their names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    private String accessToken;
    /**
     * Boxed, so a task id that was never set stays null rather than 0.
     */
    private Long taskId;
    private String identifyCode;
    private List<String> imgs; // 图片url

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

    public String getIdentifyCode() {
        return identifyCode;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }
}
