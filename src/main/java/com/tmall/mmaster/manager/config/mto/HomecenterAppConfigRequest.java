/*
 * Request object for the homecenter.app.config call, version "1.0", with NEED_ECODE and
 * NEED_SESSION both false. Each value is an instance field with a setter, so one request can be
 * retargeted or flagged differently without affecting others.
 */
package com.tmall.mmaster.manager.config.mto;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class HomecenterAppConfigRequest implements IMTOPDataObject{

    private String API_NAME = "homecenter.app.config";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    /**
     * Only payload field beyond the four settings; it stays null until setApp is called.
     */
    private String app = null;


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

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }


}
