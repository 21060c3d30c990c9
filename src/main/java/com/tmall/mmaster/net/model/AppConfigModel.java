/*
 * Fetches the app's remote configuration for the app name "msf" through one blocking MTOP call and
 * wraps it in a ResultSdk. A single lazily created instance serves all callers.
 */
package com.tmall.mmaster.net.model;

import com.alibaba.fastjson.JSON;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.net.dto.AppConfigDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.request.MsfGetConfigRequest;
import com.tmall.mmaster.util.LogUtils;

import mtopsdk.mtop.domain.MtopResponse;

public class AppConfigModel {
  private String logTag = AppConfigModel.class.getSimpleName();
  private static AppConfigModel instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppConfigModel getInstance(){
       if(instance == null) {
         instance = new AppConfigModel();
       }
      return instance;
    }

    /**
     * The result starts unsuccessful. It becomes successful, carrying the parsed AppConfigDTO,
     * only when the API reports success. On an API failure or any exception it is returned still
     * unsuccessful, with no server error copied in.
     */
    public ResultSdk<AppConfigDTO> getAppConfig() {
      ResultSdk<AppConfigDTO> result = new ResultSdk<>();
      MsfGetConfigRequest query = new MsfGetConfigRequest();
      MtopResponse rsp = null;
      try {
        query.setApp("msf");
        rsp = MasterApplication.getMTop().build(query, DeviceInfo.getClientId()).syncRequest();
        if (rsp.isApiSuccess()) {
          result.markSuccess();
          result.setObject(JSON.parseObject(rsp.getDataJsonObject().toString(), AppConfigDTO.class));
        }
      } catch (Exception e) {
        LogUtils.log(logTag, "GetAppConfig Exception", e);
      } finally {
        // Runs in finally, so the query is logged on every path and the response whenever one
        // arrived.
        LogUtils.log(logTag, "mtopx GetAppConfig Query:" + query.toString());
        if (rsp != null) {
          LogUtils.log(logTag, "mtopx GetAppConfig Response: " + rsp.toString());
        }
      }
      return result;
    }

}
