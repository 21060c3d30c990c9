/*
 * Request object for homecenter.msf.sendMsg, version "1.0", with both flags off. Unlike the other
 * request classes here, its payloads are numbers: len and mobile are both long and start at 0.
 */
package com.tmall.mmaster.manager.login.mtop;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class HomecenterMsfSendMsgRequest implements IMTOPDataObject {

    private String API_NAME = "homecenter.msf.sendMsg";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = false;

    /**
     * An unset len and a len explicitly set to 0 read back the same, since the default is 0.
     */
    private long len = 0;

    /**
     * mobile is held as a long, so a number with leading zeros or a '+' sign cannot be stored in
     * it.
     */
    private long mobile = 0;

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

    public long getLen() {
        return len;
    }

    public void setLen(long len) {
        this.len = len;
    }

    public long getMobile() {
        return mobile;
    }

    public void setMobile(long mobile) {
        this.mobile = mobile;
    }

}
