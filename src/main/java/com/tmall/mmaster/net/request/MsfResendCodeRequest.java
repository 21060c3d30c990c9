/*
 * Carries the parameters for resending the completion code as an IMTOPDataObject bean. The API
 * name is mtop.tmall.fuwufront.msf.resendCode at version 1.0, with both flags false. Only two
 * request values are set, accessToken and taskId, which default to null and 0. The setters store
 * whatever they receive.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：重发结业码
 */
public class MsfResendCodeRequest implements IMTOPDataObject{
        //API名称
        private String API_NAME = "mtop.tmall.fuwufront.msf.resendCode";

        //版本号
        private String VERSION = "1.0";

        //是否需要ecode
        private boolean NEED_ECODE = false;
    
        //是否需要session
        private boolean NEED_SESSION = false;



        // 登录令牌
        private String accessToken = null;
    
        // 任务ID
        private long taskId = 0;
    
        



        public String getAPI_NAME() {
            return this.API_NAME;
        }

        /**
         * Replaces the default API name with any string, null included.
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
            // Stores the token exactly as passed, without checks.
            this.accessToken = accessToken;
        }

        public long getTaskId() {
            return this.taskId;
        }

        /**
         * Takes any long. An unset task id stays 0.
         */
        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }


        /**
         * Shows only the token and task id, for example "accessToken=null, taskId=7". The token
         * appears in full.
         */
        @Override
        public String toString() {
            return "accessToken="+accessToken+", taskId="+taskId;
        }
        
}
