/*
 * Holds the scanned code and the access token for the scan-verification call as an IMTOPDataObject
 * bean. The API name is mtop.tmall.fuwufront.msf.scanCode at version 1.0, and both flags default
 * to false. It carries no numeric id, unlike the other requests here. Both string parameters
 * default to null and are stored as given.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：扫码验证
 */
public class MsfScanCodeRequest implements IMTOPDataObject{
        //API名称
        private String API_NAME = "mtop.tmall.fuwufront.msf.scanCode";

        //版本号
        private String VERSION = "1.0";

        //是否需要ecode
        private boolean NEED_ECODE = false;
    
        //是否需要session
        private boolean NEED_SESSION = false;



        // 扫描得到的码
        private String code = null;
    
        // 登录令牌
        private String accessToken = null;
    
        




        public String getAPI_NAME() {
            return this.API_NAME;
        }

        /**
         * Sets the API name to any string, unchecked.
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
         * Stores the scanned text as given. No format or null check is applied.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public String getAccessToken() {
            return this.accessToken;
        }

        /**
         * Keeps the token as passed, with null left if never called.
         */
        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }



        /**
         * Prints the token and code only, for example "accessToken=t, code=null".
         */
        @Override
        public String toString() {
            return "accessToken="+accessToken+", code="+code;
        }
        
}
