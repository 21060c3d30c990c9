/*
 * Holds the parameters of the "msf.common.upload" call. It carries the standard API name, version
 * and flags, plus the image as a Base64 string, which ImageUploadModel.uploadBase64 fills before
 * sending.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MsfCommonUploadRequest implements IMTOPDataObject {
    private String API_NAME = "msf.common.upload";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    /**
     * Stays false, so the upload is built without the session flag set.
     */
    private boolean NEED_SESSION = false;

    /**
     * There is no toString override, so logging this request shows the default Object text instead
     * of the potentially large image string.
     */
    private String imgStr = null; // Base64-encoded image data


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

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }
}
