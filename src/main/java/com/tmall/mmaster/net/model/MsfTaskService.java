/*
 * Groups the MTOP calls made while a service task is carried out: detail query, sign-in with
 * position, identity submission and certification checks, code resend, rescheduling and
 * verification. Two request styles are mixed. Calls built with MasterApplication.getMtopBuilder
 * have no try/catch, so their exceptions reach the caller. Calls built with getMTop().build and
 * the client id catch and log exceptions and return an unmarked result. Each call maps API success
 * to markSuccess and otherwise copies the error through syncRet or syncError.
 */
package com.tmall.mmaster.net.model;

import com.alibaba.fastjson.JSON;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.net.dto.MsfIdentifyDTO;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.TaskDetailDTO;
import com.tmall.mmaster.net.request.HomecenterMsfIdentifyRequest;
import com.tmall.mmaster.net.request.MsfQueryTaskDetailRequest;
import com.tmall.mmaster.net.request.MsfResendCodeRequest;
import com.tmall.mmaster.net.request.MsfSignInRequest;
import com.tmall.mmaster.net.request.MsfUpdateReserveTimeRequest;
import com.tmall.mmaster.net.request.MsfUserBindTaobaoCertifiedRequest;
import com.tmall.mmaster.net.request.MsfUserIscertifiedRequest;
import com.tmall.mmaster.net.request.MsfVerifiedTaskRequest;
import com.tmall.mmaster.util.LogUtils;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class MsfTaskService {
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static MsfTaskService instance;
	private static String logTag = MsfTaskService.class.getSimpleName();

	public static MsfTaskService getInstance() {
		if (instance == null) {
			instance = new MsfTaskService();
		}
		return instance;
	}

	/**
	 * 查询任务详情
	 *
	 * @param request
	 * @return
	 */
	public ResultSdk<TaskDetailDTO> queryTaskDetail(MsfQueryTaskDetailRequest request) {
		// The call blocks until the response arrives, and any exception from it or from the parse
		// below propagates to the caller.
		MtopResponse mtopResponse = MasterApplication.getMtopBuilder(request)
				.reqMethod(MethodEnum.POST).syncRequest();

		ResultSdk<TaskDetailDTO> ret = new ResultSdk<>();
		if (mtopResponse.isApiSuccess()) {
			ret.markSuccess();
			// The data JSON object is turned back into text and parsed into TaskDetailDTO.
			ret.setObject(JSON.parseObject(mtopResponse.getDataJsonObject().toString(), TaskDetailDTO.class));
		} else {
			ret.syncRet(mtopResponse);
		}

		LogUtils.log(logTag, "mtopx queryDetail:" + request.toString());
		LogUtils.log(logTag, "mtopx queryDetail:" + mtopResponse);

		return ret;
	}

	/**
	 * 签到打卡
	 *
	 * @param accessToken
	 * @param taskId
	 * @param lnt
	 * @param lat
	 * @return
	 */
	public ResultSdk<String> sign(String accessToken, Long taskId, double lnt, double lat) {
		MsfSignInRequest request = new MsfSignInRequest();
		request.setAccessToken(accessToken);
		request.setTaskId(taskId);
		// Both coordinates are always set here, including zero values.
		request.setLongitude(lnt);
		request.setLatitude(lat);

		ResultSdk<String> ret = new ResultSdk<>();
		MtopResponse mtopResponse = MasterApplication.getMtopBuilder(request)
				.reqMethod(MethodEnum.POST).syncRequest();
		if (mtopResponse.isApiSuccess()) {
			ret.markSuccess();
		} else {
			ret.syncRet(mtopResponse);
		}

		LogUtils.log(logTag, "mtopx signIn=" + request.toString());
		LogUtils.log(logTag, "mtopx signIn=" + mtopResponse.toString());

		return ret;
	}

	/**
	 * 提交我要认证资料
	 *
	 * @param msfIdentifyDTO
	 * @return
	 */
	public ResultSdk<String> submitIdentify(MsfIdentifyDTO msfIdentifyDTO) {
		ResultSdk<String> ret = new ResultSdk<>();
		mtopsdk.mtop.domain.MtopResponse mtopResponse = null;
		HomecenterMsfIdentifyRequest mMtopRequest = new HomecenterMsfIdentifyRequest();
		try {
			mMtopRequest.setMsfIdentifyDTO(JSON.toJSONString(msfIdentifyDTO));
			mtopResponse = MasterApplication.getMTop().build(mMtopRequest, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();
			// When response data exists, its "object" field is stored and syncError runs whatever
			// the API outcome. Success is marked afterwards, only if isApiSuccess holds.
			if (mtopResponse.getDataJsonObject() != null) {
				ret.setObject(LogUtils.getJsonString(mtopResponse, "object"));

				ret.syncError(mtopResponse);
			}
			if (mtopResponse.isApiSuccess()) {
				ret.markSuccess();
			}
		} catch (Exception e) {
			LogUtils.log(logTag, "JzIdentify Exception", e);
		} finally {
			LogUtils.log(logTag, "mtopx identify query: " + mMtopRequest.toString());
			if (mtopResponse != null) {
				LogUtils.log(logTag, "moptx identify resp: " + mtopResponse.toString());
			}
		}

		return ret;
	}

	/**
	 * 检测是否通过认证
	 *
	 * @param msfUserDTO
	 * @return
	 */
	public ResultSdk<String> checkCertified(MsfUserDTO msfUserDTO) {
		ResultSdk<String> ret = new ResultSdk<>();
		mtopsdk.mtop.domain.MtopResponse mtopResponse = null;

		MsfUserIscertifiedRequest mMtopRequest = new MsfUserIscertifiedRequest();
		try {
			// The user DTO travels as one JSON string. On success the "object" field of the
			// response becomes the result text.
			mMtopRequest.setMsfUserDTO(JSON.toJSONString(msfUserDTO));
			mtopResponse = MasterApplication.getMTop().build(mMtopRequest, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();
			if (mtopResponse.isApiSuccess()) {
				ret.markSuccess();
				ret.setObject(LogUtils.getJsonString(mtopResponse, "object"));
			} else {
				ret.syncError(mtopResponse);
			}

		} catch (Exception e) {
			LogUtils.log(logTag, "isCertified Exception", e);
		} finally {
			LogUtils.log(logTag, "mtopx isCertified query: " + mMtopRequest.toString());
			if (mtopResponse != null) {
				LogUtils.log(logTag, "mtopx isCertified resp: " + mtopResponse.toString());
			}
		}

		return ret;
	}

	/**
	 * 淘宝认证
	 *
	 * @param msfUserDTO
	 * @return
	 */
	public ResultSdk<String> bindTaobaoCertified(MsfUserDTO msfUserDTO) {
		ResultSdk<String> ret = new ResultSdk<>();
		mtopsdk.mtop.domain.MtopResponse mtopResponse = null;
		MsfUserBindTaobaoCertifiedRequest mMtopRequest = new MsfUserBindTaobaoCertifiedRequest();
		try {
			// Same request and response handling as checkCertified, but with the bind request
			// type.
			mMtopRequest.setMsfUserDTO(JSON.toJSONString(msfUserDTO));
			mtopResponse = MasterApplication.getMTop().build(mMtopRequest, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();
			if (mtopResponse.isApiSuccess()) {
				ret.markSuccess();
				ret.setObject(LogUtils.getJsonString(mtopResponse, "object"));
			} else {
				ret.syncError(mtopResponse);
			}

		} catch (Exception e) {
			LogUtils.log(logTag, "Jz IsCertified Exception", e);
		} finally {
			LogUtils.log(logTag, "mtopx isCertified query: " + mMtopRequest.toString());
			if (mtopResponse != null) {
				LogUtils.log(logTag, "mtopx isCertified resp: " + mtopResponse.toString());
			}
		}

		return ret;
	}

	/**
	 * 重发验证码
	 *
	 * @param taskId
	 * @param accessToken
	 * @return
	 */
	public ResultSdk<String> resendCode(Long taskId, String accessToken) {
		MsfResendCodeRequest request = new MsfResendCodeRequest();
		request.setTaskId(taskId);
		request.setAccessToken(accessToken);
		// Only success or the error is reported; the response body is not read.
		MtopResponse mtopResponse = MasterApplication.getMtopBuilder(request)
				.reqMethod(MethodEnum.POST).syncRequest();
		ResultSdk<String> ret = new ResultSdk<>();
		if (mtopResponse.isApiSuccess()) {
			ret.markSuccess();
		} else {
			ret.syncError(mtopResponse);
		}

		LogUtils.log(logTag, "mtopx resendCode:" + request.toString());
		LogUtils.log(logTag, "mtopx resendCode:" + mtopResponse.toString());

		return ret;

	}

	/**
	 * 改约
	 *
	 * @param accessToken
	 * @param taskId
	 * @param resvDate
	 * @param resvTime
	 * @return
	 */
	public ResultSdk<String> updateReserveTime(String accessToken, Long taskId, String resvDate, int resvTime) {
		MsfUpdateReserveTimeRequest request = new MsfUpdateReserveTimeRequest();
		request.setAccessToken(accessToken);
		request.setTaskId(taskId);
		request.setResvDate(resvDate);
		request.setResvTime(resvTime);

		ResultSdk<String> ret = new ResultSdk<>();
		MtopResponse mtopResponse = MasterApplication.getMtopBuilder(request)
				.reqMethod(MethodEnum.POST).syncRequest();
		if (mtopResponse.isApiSuccess()) {
			ret.markSuccess();
			// On success the response's "result" field is returned as text.
			ret.setObject(LogUtils.getJsonString(mtopResponse, "result"));
		} else {
			ret.syncRet(mtopResponse);
		}

		LogUtils.log(logTag, "mtopx updateReserveTime=" + request.toString());
		LogUtils.log(logTag, "mtopx updateReserveTime=" + mtopResponse.toString());

		return ret;
	}

	/**
	 * 核销（同MsfWorkCardService-verify）
	 * @param request
	 * @return
	 */
	public ResultSdk<String> verify(MsfVerifiedTaskRequest request) {
		// Sends a verification request the caller has already filled, as MsfWorkCardService.verify
		// does after building one from its arguments.
		MtopResponse mtopResponse = MasterApplication.getMtopBuilder(request)
				.reqMethod(MethodEnum.POST).syncRequest();
		ResultSdk<String> ret = new ResultSdk<>();
		if (mtopResponse.isApiSuccess()) {
			ret.markSuccess();
		} else {
			ret.syncRet(mtopResponse);
		}

		LogUtils.log(logTag, "mtopx verify=" + request.toString());
		LogUtils.log(logTag, "mtopx verify=" + mtopResponse.toString());

		return ret;
	}
}
