/*
 * Bundles the parameters for changing a task's reservation time as an IMTOPDataObject bean. The
 * API name is mtop.tmall.fuwufront.msf.updateReserveTime at version 1.0, with both flags false.
 * The date is held as a string, while the time and the task id are longs. Unset values stay null
 * or 0, because no setter checks its argument. A caller sets the token, task id, date and time.
 */
package com.tmall.mmaster.net.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *API的中文描述：变更任务单的预约时间
 */
public class MsfUpdateReserveTimeRequest implements IMTOPDataObject{
        //API名称
        private String API_NAME = "mtop.tmall.fuwufront.msf.updateReserveTime";

        //版本号
        private String VERSION = "1.0";

        //是否需要ecode
        private boolean NEED_ECODE = false;
    
        //是否需要session
        private boolean NEED_SESSION = false;



        // 预约日期
        private String resvDate = null;
    
        // 登录令牌
        private String accessToken = null;
    
        // 预约时间
        private long resvTime = 0;
    
        // 任务单ID
        private long taskId = 0;
        




        public String getAPI_NAME() {
            return this.API_NAME;
        }

        /**
         * Replaces the default API name with any string.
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






        public String getResvDate() {
            return this.resvDate;
        }

        /**
         * Stores the date text as given. No format is parsed or enforced here.
         */
        public void setResvDate(String resvDate) {
            this.resvDate = resvDate;
        }

        public String getAccessToken() {
            return this.accessToken;
        }

        /**
         * Keeps the token as passed.
         */
        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public long getResvTime() {
            return this.resvTime;
        }

        /**
         * Accepts any long unchecked, and 0 stays if this is never called.
         */
        public void setResvTime(long resvTime) {
            this.resvTime = resvTime;
        }

        public long getTaskId() {
            return this.taskId;
        }

        /**
         * Takes any long task id, with 0 as the default.
         */
        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }




        /**
         * Prints token, task id, date and time in that order, with the date under the label
         * resvData. For example, a fresh instance prints "accessToken=null, taskId=0,
         * resvData=null, resvTime=0".
         */
        @Override
        public String toString() {
            return "accessToken="+accessToken+", taskId="+taskId+", resvData="+resvDate+", resvTime="+resvTime;
        }

	
}
