/*
 * Carries the parameters for the on-site sign-in call as an IMTOPDataObject bean. The API name is
 * mtop.tmall.fuwufront.msf.signIn at version 1.0, and both flags are false. Unlike the
 * location-report request, latitude and longitude are doubles. Because they default to 0, an unset
 * position is the point 0,0 rather than a missing value. The token and task id are set alongside
 * them.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：大师上门签到
 */
public class MsfSignInRequest implements IMTOPDataObject{
	//API名称
	private String API_NAME = "mtop.tmall.fuwufront.msf.signIn";

	//版本号
	private String VERSION = "1.0";

    //是否需要ecode
	private boolean NEED_ECODE = false;

	//是否需要session
	private boolean NEED_SESSION = false;


    // 当前位置纬度
	private double latitude = 0;

    // 登录令牌
	private String accessToken = null;

    // 任务单id
	private long taskId = 0;

    // 当前位置经度
	private double longitude = 0;

	
    public String getAPI_NAME() {
        return this.API_NAME;
    }

    /**
     * Replaces the default API name with any string.
     */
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




    
    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Takes any double, including NaN or values outside -90 to 90. Nothing is checked.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getTaskId() {
        return this.taskId;
    }

    /**
     * Accepts any long task id, with 0 kept if unset.
     */
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public double getLongitude() {
        return this.longitude;
    }

    /**
     * Stores any double unchecked, and 0 remains if this is never called.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }



    /**
     * Prints token, task id, longitude, then latitude. A fresh instance gives "accessToken=null,
     * taskId=0, longitude=0.0, latitude=0.0".
     */
    @Override
    public String toString() {
        return "accessToken="+accessToken+", taskId="+taskId+", longitude="+longitude+", latitude="+latitude;
    }
    
}
