package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：更新配送任务（1-开始任务，2-完结任务，4-修改任务备注）。
 * Coordinates and comments stay null unless MsfDeliveryService sets them.
 */
public class MsfUpdateTaskDeliveryInfoRequest implements IMTOPDataObject{
	//API名称
	private String API_NAME = "mtop.tmall.fuwufront.msf.updateTaskDeliveryInfo";

	//版本号
	private String VERSION = "1.0";

    //是否需要ecode
	private boolean NEED_ECODE = false;

	//是否需要session
	private boolean NEED_SESSION = false;

    // 任务单id
	private long taskId = 0;

    // 登录令牌
	private String accessToken = null;

    // 操作类型
	private int action = 0;

    // 当前位置经度
	private Double longitude = null;

    // 当前位置纬度
	private Double latitude = null;

    // 任务备注
	private String comments = null;


    public String getAPI_NAME() {
        return this.API_NAME;
    }

    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
    }

    public String getVERSION() {
        return this.VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public boolean isNEED_ECODE() {
        return this.NEED_ECODE;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return this.NEED_SESSION;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

    /**
     * Stays 0 when the caller never sets a task.
     */
    public long getTaskId() {
        return this.taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getAction() {
        return this.action;
    }

    /**
     * 1 starts the task, 2 finishes it, 4 changes its comments.
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Boxed, so null means no position was set.
     */
    public Double getLongitude() {
        return this.longitude;
    }

    /**
     * Takes a primitive, so once a coordinate is set this setter can't put it back to null.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getComments() {
        return this.comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
