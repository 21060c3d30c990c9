/*
 * Asks the service to resend a verification code for a phone number, optionally tied to an order,
 * using a blocking POST. The result only reports success or the error taken from the response.
 */
package com.tmall.mmaster.net.model;

import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.request.MsfResend10identifycodeRequest;
import com.tmall.mmaster.util.LogUtils;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class MsfResendCodeService {
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static MsfResendCodeService instance;
	private static String logTag = MsfResendCodeService.class.getSimpleName();

	public static MsfResendCodeService getInstance() {
		if (instance == null) {
			instance = new MsfResendCodeService();
		}
		return instance;
	}

	public ResultSdk<String> resendIdentifyCode(Long phone, Long orderId) {
		ResultSdk<String> ret = new ResultSdk<>();
		MsfResend10identifycodeRequest mtopRequest = new MsfResend10identifycodeRequest();
		mtopsdk.mtop.domain.MtopResponse mtopResponse = null;
		try {
			mtopRequest.setAppInfoDTOStr("");
			mtopRequest.setPhone(phone);
			// The order id is optional; when it is null the field stays unset and only the phone
			// is sent.
			if (orderId != null)
				mtopRequest.setOrderId(orderId);

			mtopResponse = MasterApplication.getMTop().build(mtopRequest, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();
			if (mtopResponse.isApiSuccess()) {
				ret.markSuccess();
			} else {
				ret.syncError(mtopResponse);
			}
		} catch (Exception e) {
			// An exception leaves ret unmarked, and the request is still logged in the finally
			// block.
			LogUtils.log(logTag, "exception", e);
		}finally {
			LogUtils.log(logTag, "request=" + mtopRequest.toString());
			if (mtopResponse != null) {
				LogUtils.log(logTag, "response=" + mtopResponse.toString());
			}
		}

		return ret;
	}

}
