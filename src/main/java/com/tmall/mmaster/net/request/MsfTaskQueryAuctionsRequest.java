/*
 * Holds a single query string for the msf.task.queryAuctions call as an IMTOPDataObject bean. The
 * version is 1.0 and both flags are false. The query text is passed as one opaque string, which
 * defaults to null. Its format is neither built nor checked in this class.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：查询商品
 */
public class MsfTaskQueryAuctionsRequest implements IMTOPDataObject{
	//API名称
	private String API_NAME = "msf.task.queryAuctions";

	//版本号
	private String VERSION = "1.0";

    //是否需要ecode
	private boolean NEED_ECODE = false;

	//是否需要session
	private boolean NEED_SESSION = false;


    // 查询条件
	private String query = null;

	
    public String getAPI_NAME() {
        return this.API_NAME;
    }

    /**
     * Sets any API name, unchecked.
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




    
    public String getQuery() {
        return this.query;
    }

    /**
     * Stores the query text exactly as given, null included.
     */
    public void setQuery(String query) {
        this.query = query;
    }



    /**
     * Prints only the query, for example "query=null" when it was never set.
     */
    @Override
    public String toString() {
        return "query="+query;
    }
    
}
