/*
 * Packs the worker's current position for the location report call as an IMTOPDataObject bean. The
 * API name is mtop.tmall.fuwufront.msf.reportWorkerLocation at version 1.0, and both flags default
 * to false. Latitude and longitude are held as strings, not numbers, so no parsing or range check
 * happens here. Whatever text the caller sets is kept as is, and unset coordinates stay null.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：师傅位置上报
 */
public class MsfReportWorkerLocationRequest implements IMTOPDataObject{
        //API名称
        private String API_NAME = "mtop.tmall.fuwufront.msf.reportWorkerLocation";

        //版本号
        private String VERSION = "1.0";

        //是否需要ecode
        private boolean NEED_ECODE = false;
    
        //是否需要session
        private boolean NEED_SESSION = false;



        // 纬度
        private String latitude = null;
    
        // 登录令牌
        private String accessToken = null;
    
        // 经度
        private String longitude = null;

       



        public String getAPI_NAME() {
            return this.API_NAME;
        }

        /**
         * Replaces the default API name with any string, unchecked.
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






        public String getLatitude() {
            return this.latitude;
        }

        /**
         * Stores the latitude text as given. A value such as "30.27" is not parsed or
         * range-checked.
         */
        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getAccessToken() {
            return this.accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getLongitude() {
            return this.longitude;
        }

        /**
         * Stores the longitude text unchecked. Null remains if this is never called.
         */
        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }


        /**
         * Prints longitude before latitude, for example "accessToken=t, longitude=120.1,
         * latitude=30.2", and leaves out the call-descriptor fields.
         */
        @Override
        public String toString() {
            return "accessToken="+accessToken+", longitude="+longitude+", latitude="+latitude;
        }
        
}
