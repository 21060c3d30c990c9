/*
 * Carries the parameters for the work-card query by task as a bean implementing IMTOPDataObject.
 * The API name is mtop.tmall.fuwufront.workcardsiteservice.queryWorkCard at version 1.0, and both
 * need-flags default to false. A caller fills in accessToken and taskId through the setters.
 * Nothing is validated, so unset values stay at null and 0.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：查询工单
 */
public class MsfQueryWorkCardRequest implements IMTOPDataObject{
        //API名称
        private String API_NAME = "mtop.tmall.fuwufront.workcardsiteservice.queryWorkCard";

        //版本号
        private String VERSION = "1.0";

        //是否需要ecode
        private boolean NEED_ECODE = false;
    
        //是否需要session
        private boolean NEED_SESSION = false;



        // 登录令牌
        private String accessToken = null;
    
        // 任务id
        private long taskId = 0;

        
        
        public String getAPI_NAME() {
            return this.API_NAME;
        }
    
        /**
         * Stores any string, null included, in place of the default API name.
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
         * Takes any long unchecked, and 0 stays if this is never called.
         */
        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }


        /**
         * Shows the token and task id only, for example "accessToken=abc, taskId=0" when taskId
         * was never set. The call-descriptor fields are not included.
         */
        @Override
        public String toString() {
            return "accessToken="+accessToken+", taskId="+taskId;
        }
        
}
