/*
 * Holds the inputs for the work-card detail query as a plain bean implementing the SDK's
 * IMTOPDataObject marker interface. The first four fields start with fixed defaults: API name
 * mtop.tmall.fuwufront.workcardsiteservice.queryWorkCardDetail, version 1.0, and both need-flags
 * false. A caller only sets bizType, accessToken and workCardId. No setter checks its input, so
 * unset parameters stay at null or 0.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：查询工单详情
 */
public class MsfQueryWorkCardDetailRequest implements IMTOPDataObject{
        //API名称
        private String API_NAME = "mtop.tmall.fuwufront.workcardsiteservice.queryWorkCardDetail";

        //版本号
        private String VERSION = "1.0";

        //是否需要ecode
        private boolean NEED_ECODE = false;
    
        //是否需要session
        private boolean NEED_SESSION = false;


        // 工单系统类型
        private String bizType = null;
    
        // 登录令牌
        private String accessToken = null;
    
        // 工单id
        private long workCardId = 0;
        
        
        public String getAPI_NAME() {
            return this.API_NAME;
        }
    
        /**
         * Replaces the default API name without any check, so any string, null included, is stored
         * as given.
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
    



    
        public String getBizType() {
            return this.bizType;
        }

        public void setBizType(String bizType) {
            this.bizType = bizType;
        }

        public String getAccessToken() {
            return this.accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public long getWorkCardId() {
            return this.workCardId;
        }

        /**
         * Accepts any long with no range check. If it is never called, workCardId keeps its
         * default of 0.
         */
        public void setWorkCardId(long workCardId) {
            this.workCardId = workCardId;
        }



        /**
         * Prints only the three request parameters, with workCardId first, and leaves out the API
         * name, version and flags. The access token is printed as stored. For example, an instance
         * with only workCardId set to 5 prints "workCardId=5, accessToken=null, bizType=null".
         */
        @Override
        public String toString() {
            return "workCardId="+workCardId+", accessToken="+accessToken+", bizType="+bizType;
        }
        
}
