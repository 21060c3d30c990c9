/*
 * Sends work card actions and queries as blocking MTOP calls, each returning a ResultSdk that
 * starts unsuccessful and becomes successful only on API success. finishService, backFactory and
 * closeService stamp an action type onto the caller's request and pass it to updateService.
 * queryWorkCard parses the response into a WorkCardDTO, and repeatFinalPay parses its two ids
 * before sending. When the server reports a failure, it is copied into the result with syncRet.
 */
package com.tmall.mmaster.net.model;

import com.alibaba.fastjson.JSON;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.WorkCardDTO;
import com.tmall.mmaster.net.request.MsfQueryWorkCardDetailRequest;
import com.tmall.mmaster.net.request.MsfRepeatFinalPayRequest;
import com.tmall.mmaster.net.request.MsfUpdateServiceRequest;
import com.tmall.mmaster.util.LogUtils;

import mtopsdk.mtop.domain.MtopResponse;

public class WorkCardModel {
    private static WorkCardModel instance = null;

    private static final String logTag = WorkCardModel.class.getSimpleName();

    public static WorkCardModel getInstance() {
        if (instance == null) {
            instance = new WorkCardModel();
        }

        return instance;
    }

    /**
     * Writes action type 1 into the caller's own request object, so the value stays set after the
     * call returns; the next two methods do the same with 2 and 3.
     */
    public ResultSdk<String> finishService(MsfUpdateServiceRequest request) {
        request.setActionType(1L);
        return updateService(request);
    }

    public ResultSdk<String> backFactory(MsfUpdateServiceRequest request) {
        request.setActionType(2L);
        return updateService(request);
    }

    public ResultSdk<String> closeService(MsfUpdateServiceRequest request) {
        request.setActionType(3L);
        return updateService(request);
    }

    /**
     * Sends the request exactly as given, so a direct caller must set the action type itself. An
     * exception is logged and leaves the result unsuccessful.
     */
    public ResultSdk<String> updateService(MsfUpdateServiceRequest request) {

        ResultSdk<String> ret = new ResultSdk<>();

        MtopResponse rsp = null;
        try {
            rsp = MasterApplication.getMTop().build(request, DeviceInfo.getClientId()).syncRequest();
            if (rsp.isApiSuccess()) {
                ret.markSuccess();
            } else {
                ret.syncRet(rsp);
            }
        } catch (Exception e) {
            LogUtils.log(logTag, "BizInTimeModel Exception", e);
        } finally {
            LogUtils.log(logTag, "mtopx Query:" + request.toString());
            if (rsp != null) {
                LogUtils.log(logTag, "mtopx Response: " + rsp.toString());
            }
        }
        return ret;
    }

    public ResultSdk<WorkCardDTO> queryWorkCard(String accessToken, String workCardId, String bizType) {
        ResultSdk<WorkCardDTO> ret = new ResultSdk<>();
        MtopResponse rsp = null;
        MsfQueryWorkCardDetailRequest query = new MsfQueryWorkCardDetailRequest();
        try {
            query.setAccessToken(accessToken);
            // Parsed as a decimal long, so "1024" becomes 1024. A non-number or null throws
            // NumberFormatException, which is caught below; no request is then sent and the
            // response log is skipped.
            query.setWorkCardId(Long.parseLong(workCardId, 10));
            query.setBizType(bizType);
            rsp = MasterApplication.getMTop().build(query, DeviceInfo.getClientId()).syncRequest();
            if (rsp.isApiSuccess()) {
                ret.markSuccess();
                ret.setObject(JSON.parseObject(rsp.getDataJsonObject().toString(), WorkCardDTO.class));
            } else {
                ret.syncRet(rsp);
            }
        } catch (Exception e) {
            LogUtils.log(logTag, "QueryWorkCard Exception", e);
        } finally {
            LogUtils.log(logTag, "mtopx QueryWorkCard Query:" + query.toString());
            if (rsp != null) {
                LogUtils.log(logTag, "mtopx QueryWorkCard Response: " + rsp.toString());
            }
        }
        return ret;
    }

    /**
     * Both ids are parsed before anything is sent. If either is not a decimal number, the
     * still-unsuccessful result returns at once and nothing is logged.
     */
    public ResultSdk<String> repeatFinalPay(String accessToken, String code, String workCardId, String bizOrderId) {
      MsfRepeatFinalPayRequest request = new MsfRepeatFinalPayRequest();
      ResultSdk<String> ret = new ResultSdk<>();
      try {
        request.setWorkCardId(Long.parseLong(workCardId, 10));
      } catch (Exception e) {
        return ret;
      }

      request.setAccessToken(accessToken);
      request.setCode(code);
      try {
        request.setBizOrderId(Long.parseLong(bizOrderId, 10));
      } catch (Exception e) {
        return ret;
      }

      // No try surrounds this call, unlike the other calls here, so an exception from it reaches
      // the caller and the logging below does not run.
      MtopResponse mtopResponse = MasterApplication.getMtopBuilder(request).syncRequest();

      if (mtopResponse.isApiSuccess()) {
        ret.markSuccess();
      } else {
        ret.syncRet(mtopResponse);
      }
      LogUtils.log(logTag, "mtopx repeatPay=" + request.toString());
      LogUtils.log(logTag, "mtopx repeatPay=" + mtopResponse.toString());
      return ret;
    }
}
