/*
 * Bundles the parameters for starting the final payment again as an IMTOPDataObject bean. The API
 * name is mtop.tmall.fuwufront.msf.repeatFinalPay at version 1.0, with both need-flags false. Four
 * request values are set through the setters: the completion code, the access token, the work-card
 * id and the trade order id. Both ids default to 0 and the strings to null. No setter checks its
 * argument.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：再次发起结业支付
 */
public class MsfRepeatFinalPayRequest implements IMTOPDataObject{
        //API名称
        private String API_NAME = "mtop.tmall.fuwufront.msf.repeatFinalPay";

        //版本号
        private String VERSION = "1.0";

        //是否需要ecode
        private boolean NEED_ECODE = false;
    
        //是否需要session
        private boolean NEED_SESSION = false;



        // 上门结业凭据
        private String code = null;
    
        // 登录令牌
        private String accessToken = null;
    
        // 工单ID
        private long workCardId = 0;
    
        // 交易单号
        private long bizOrderId = 0;




        public String getAPI_NAME() {
            return this.API_NAME;
        }

        /**
         * Overwrites the default API name with whatever string is given, without checks.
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





        public String getCode() {
            return this.code;
        }

        /**
         * Stores the code string exactly as passed, with no trimming or null check.
         */
        public void setCode(String code) {
            this.code = code;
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
         * Accepts any long, and an unset id stays 0.
         */
        public void setWorkCardId(long workCardId) {
            this.workCardId = workCardId;
        }

        public long getBizOrderId() {
            return this.bizOrderId;
        }

        /**
         * Takes the order id as a long with no range check, so the default 0 remains unless this
         * is called.
         */
        public void setBizOrderId(long bizOrderId) {
            this.bizOrderId = bizOrderId;
        }


        /**
         * Joins the four request values in the order token, code, work-card id, order id. Unlike
         * the other separators, the last one has no space. For example, a fresh instance prints
         * "accessToken=null, code=null, workCardId=0,bizOrderId=0".
         */
        @Override
        public String toString() {
            return "accessToken="+accessToken+", code="+code+", workCardId="+workCardId+",bizOrderId="+bizOrderId;
        }
        
}
