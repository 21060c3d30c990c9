package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Request for the verifiedTask API. It pairs a task with pictures, an identify code and the device
 * position.
 */
public class MsfVerifiedTaskRequest implements IMTOPDataObject {

    private String API_NAME = "mtop.tmall.fuwufront.msf.verifiedTask";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    /**
     * pictureUrls is one String, so a caller holding several URLs must join them into it.
     */
    private String pictureUrls = null;

    private String identifyCode = null;

    private String accessToken = null;

    /**
     * taskId is a boxed Long here, unlike the primitive long in the other task requests. It stays
     * null until set, and unboxing a null getTaskId() into a long throws NullPointerException.
     */
    private Long taskId = null;

    /**
     * longitude and latitude have no initialiser, so unset coordinates read as 0.0. That is a real
     * point, not a missing value.
     */
    private double longitude;

    private double latitude;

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

    public String getPictureUrls() {
        return pictureUrls;
    }

    public void setPictureUrls(String pictureUrls) {
        this.pictureUrls = pictureUrls;
    }

    public String getIdentifyCode() {
        return identifyCode;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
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

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public String toString() {
        // Field order here differs from the declaration order. Null strings print as "null".
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("accessToken=").append(accessToken);
        strBuilder.append(", identifyCode=").append(identifyCode);
        strBuilder.append(", pictureUrls=").append(pictureUrls);
        strBuilder.append(", taskId=").append(taskId);
        strBuilder.append(", longitude=").append(longitude);
        strBuilder.append(", latitude=").append(latitude);
        return strBuilder.toString();
    }
}
