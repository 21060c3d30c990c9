/*
 * Carries the API name, version, ECODE and session flags, and the data, key and client strings for
 * one mtop call, with three constants naming API strings; every field is public and callers set
 * them directly.
 */
package com.ali.money.shield.mssdk.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Holds the fields needed to build an mtop request.
 */
public class MtopRequest implements IMTOPDataObject {
    public static final String API_CFG = "mtop.wlc.kgb.cfg";
    public static final String API_SYNC_SCAN = "mtop.wlc.kgb.syncscan";
    public static final String API_ASYNC_SCAN = "mtop.wlc.kgb.asyncscan";

    // 互通API接口Name
    public String API_NAME;

    // 互通API接口版本 默认为1.0
  public String VERSION = "1.0";

    // 此次互通API接口请求是否需要ECODE参数
    public boolean NEED_ECODE = false;

    // 此次互通API接口请求是否需要session
    public boolean NEED_SESSION = false;

    /**
     * data, key and client stay null until a caller assigns them, since neither constructor
     * touches them.
     */
    public String data;
    public String key;
    public String client;
    public MtopRequest() {
        super();
    }
    /**
     * Only the API name is set here; VERSION keeps "1.0" and both flags stay false.
     */
    public MtopRequest(String api){
    	API_NAME = api;
    }

}
