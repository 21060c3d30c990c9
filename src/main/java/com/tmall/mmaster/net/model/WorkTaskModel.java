/*
 * Sends field-task actions, each as one blocking MTOP call that returns a ResultSdk: sign-in with
 * coordinates, changing the reserved date and time, and verifying an install record. Each method
 * marks the result successful on API success, or otherwise copies the server error with syncRet,
 * then logs the request and response. None catches exceptions, so a failed call throws to the
 * caller and the logging is skipped.
 */
package com.tmall.mmaster.net.model;

import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.request.MsfSignInRequest;
import com.tmall.mmaster.net.request.MsfUpdateReserveTimeRequest;
import com.tmall.mmaster.net.request.MsfVerifySendAndInstallTaskRequest;
import com.tmall.mmaster.util.LogUtils;

import mtopsdk.mtop.domain.MtopResponse;

public class WorkTaskModel {
  private static WorkTaskModel instance = null;
  private static final String logTag = WorkTaskModel.class.getSimpleName();

  public static WorkTaskModel getInstance() {
    if(instance == null) {
      instance = new WorkTaskModel();
    }
    return instance;
  }

  /**
   * taskId: 派单id
   * accessToken: 用户token
   */
  public ResultSdk<String> signIn(String accessToken,
                                  Long taskId,
                                  double longitude,
                                  double latitude) {
    MsfSignInRequest signInRequest = new MsfSignInRequest();
    signInRequest.setAccessToken(accessToken);
    signInRequest.setTaskId(taskId);
    signInRequest.setLongitude(longitude);
    signInRequest.setLatitude(latitude);
    ResultSdk<String> ret = new ResultSdk<>();

    // Blocks the calling thread until the server answers; the coordinates are sent unchanged.
    MtopResponse rsp = MasterApplication.getMTop().build(signInRequest, DeviceInfo.getClientId()).syncRequest();
    if (rsp.isApiSuccess()) {
      ret.markSuccess();
    } else {
      ret.syncRet(rsp);
    }
    LogUtils.log(logTag, "mtopx signIn=" + signInRequest.toString());
    LogUtils.log(logTag, "mtopx signIn=" + rsp.toString());
    return ret;
  }

  /**
   * taskId: 派单id
   * accessToken: 用户token
   * resvDate: 预约日期
   * resvTime: 预约时间
   */
  public ResultSdk<String> updateReserveTime(String accessToken,
                                             Long taskId,
                                             String resvDate,
                                             int resvTime
                                             ) {
    MsfUpdateReserveTimeRequest updateReserveTimeRequest = new MsfUpdateReserveTimeRequest();
    updateReserveTimeRequest.setAccessToken(accessToken);
    updateReserveTimeRequest.setTaskId(taskId);
    updateReserveTimeRequest.setResvDate(resvDate);
    // resvTime and resvDate are passed through as given; this method checks neither.
    updateReserveTimeRequest.setResvTime(resvTime);
    ResultSdk<String> ret = new ResultSdk<>();

    MtopResponse rsp = MasterApplication.getMTop().build(updateReserveTimeRequest, DeviceInfo.getClientId()).syncRequest();
    if (rsp.isApiSuccess()) {
      ret.markSuccess();
      // On success the result carries the string that LogUtils.getJsonString reads under the
      // result key of the response.
      ret.setObject(LogUtils.getJsonString(rsp, "result"));
    } else {
      ret.syncRet(rsp);
    }
    LogUtils.log(logTag, "mtopx updateReserveTime=" + updateReserveTimeRequest.toString());
    LogUtils.log(logTag, "mtopx updateReserveTime=" + rsp.toString());
    return ret;
  }

  /**
   * 核实安装单记录
   */
  public ResultSdk<String> verify(MsfVerifySendAndInstallTaskRequest request) {
    ResultSdk<String> ret = new ResultSdk<>();

    // The caller fills the whole request; this method only sends it and maps the outcome into the
    // result.
    MtopResponse rsp = MasterApplication.getMTop().build(request, DeviceInfo.getClientId()).syncRequest();
    if (rsp.isApiSuccess()) {
      ret.markSuccess();
    } else {
      ret.syncRet(rsp);
    }
    LogUtils.log(logTag, "mtopx verify=" + request.toString());
    LogUtils.log(logTag, "mtopx verify=" + rsp.toString());
    return ret;
  }

}
