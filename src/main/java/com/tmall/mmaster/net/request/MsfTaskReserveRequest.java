/*
 * Carries the reservation details for the msf.task.reserve call as an IMTOPDataObject bean. The
 * version is 1.0 and both flags are false. The whole reservation is held in one string field,
 * reservInfo, which defaults to null. Its structure is not built, parsed or checked here.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：预定任务单
 */
public class MsfTaskReserveRequest implements IMTOPDataObject{
	//API名称
	private String API_NAME = "msf.task.reserve";

	//版本号
	private String VERSION = "1.0";

    //是否需要ecode
	private boolean NEED_ECODE = false;

	//是否需要session
	private boolean NEED_SESSION = false;


    // 预约信息
	private String reservInfo = null;

	
    public String getAPI_NAME() {
        return this.API_NAME;
    }

    /**
     * Sets any API name string without validation.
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




    
    public String getReservInfo() {
        return this.reservInfo;
    }

    /**
     * Stores the reservation text as given, null included.
     */
    public void setReservInfo(String reservInfo) {
        this.reservInfo = reservInfo;
    }



    /**
     * Prints only the reservation text, for example "reservInfo=null" on a fresh instance.
     */
    @Override
    public String toString() {
        return "reservInfo="+reservInfo;
    }
    
}
