/*
 * Performs the sign-in related MTOP calls: phone-and-code login, sending a verification code, and
 * login with a serialized user object. Each call builds its request, sends it by blocking POST,
 * and maps the response into a ResultSdk. Exceptions are caught and logged, and the request is
 * logged in a finally block. The two login paths return the user data from different places: login
 * fills the caller's own MsfUserDTO from response fields, while taobaoLogin parses a new
 * MsfUserDTO out of the response's "object" field.
 */
package com.tmall.mmaster.net.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.request.MsfAppTaobaoLoginRequest;
import com.tmall.mmaster.net.request.MsfLoginRequest;
import com.tmall.mmaster.net.request.MsfSendMsgRequest;
import com.tmall.mmaster.util.LogUtils;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class MsfLoginService {
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static MsfLoginService instance;
    private String logTag = MsfLoginService.class.getSimpleName();

	public static MsfLoginService getInstance() {
		if (instance == null) {
			instance = new MsfLoginService();
		}
		return instance;
	}

	/**
	 * 登陆入口
	 *
	 * @param mobile
	 * @param code
	 * @param imsi
	 * @return ResultSdk(errorCode=304)
	 */
	public ResultSdk<MsfUserDTO> login(String mobile, String code, String imsi, String imei) {
		// Gathers the arguments into a DTO for the overload below. Only mobile, deviceId and
		// identifyCode are copied onto the request there, so the imsi value stays in the DTO and
		// is not sent.
		MsfUserDTO userDTO = new MsfUserDTO();
		userDTO.setMobile(mobile);
		userDTO.setMobileCardId(imsi);
		userDTO.setDeviceId(imei);
		userDTO.setIdentifyCode(code);
		return login(userDTO);
	}
	public ResultSdk<MsfUserDTO> login(MsfUserDTO msfUserDTO) {
        ResultSdk<MsfUserDTO> ret = new ResultSdk<>();
		MsfLoginRequest mLoginRequest = new MsfLoginRequest();
        mtopsdk.mtop.domain.MtopResponse mtopResponse = null;
		try {

			mLoginRequest.setMobile(msfUserDTO.getMobile());
			mLoginRequest.setDeviceId(msfUserDTO.getDeviceId());
			mLoginRequest.setIdentifyCode(msfUserDTO.getIdentifyCode());
			mtopResponse = MasterApplication.getMTop().build(mLoginRequest, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();

			String retCode = mtopResponse.getRetCode();

			// Branches on the raw return code rather than on isApiSuccess.
			if (retCode.equals("SUCCESS")) {
				String accessToken = mtopResponse.getDataJsonObject().getString("accessToken");
				// A SUCCESS reply without an access token leaves ret unmarked and with no object,
				// the same outcome the caller sees for a failed login.
				if (!TextUtils.isEmpty(accessToken)) {
					ret.markSuccess();
					// The response fields overwrite the caller's DTO in place, including its
					// mobile, and that same DTO becomes the result object.
					msfUserDTO.setAccessToken(LogUtils.getJsonString(mtopResponse, "accessToken"));
					msfUserDTO.setPicUrl(LogUtils.getJsonString(mtopResponse, "profilePicUrl"));
					msfUserDTO.setName(LogUtils.getJsonString(mtopResponse, "name"));
					msfUserDTO.setBizTypes(LogUtils.getJsonString(mtopResponse, "bizTypes"));
					msfUserDTO.setMobile(LogUtils.getJsonString(mtopResponse, "mobile"));
					ret.setObject(msfUserDTO);
				}
			} else if (retCode.equals("300006")) {
				// This return code is reported to callers as error code "304", the value named in
				// the method's javadoc, instead of being copied through syncRet.
				ret.setErrorCode("304");
			} else {
				ret.syncRet(mtopResponse);
			}
		} catch (Exception e) {
			// Any exception, such as a null return code or missing data, leaves ret unmarked.
			LogUtils.log(logTag, "mtopx", e);
		} finally {
			LogUtils.log(logTag, "mtopx login=" + mLoginRequest.toString());
			if (mtopResponse != null) {
				LogUtils.log(logTag, "mtopx login=" + mtopResponse.toString());
			}
		}

		return ret;
	}

	/**
	 * 发送验证码
	 *
	 * @param mobile
	 * @param len
	 * @return
	 */
	public ResultSdk<?> sendMessage(String mobile, Integer len) {
		ResultSdk<?> ret = new ResultSdk<>();
		mtopsdk.mtop.domain.MtopResponse mtopResponse = null;
		try {
			MsfSendMsgRequest mMtopRequest = new MsfSendMsgRequest();
			// A null or non-numeric mobile makes Long.valueOf throw, and a null len throws at
			// intValue. In both cases the catch below returns an unmarked result.
			mMtopRequest.setMobile(Long.valueOf(mobile));
			mMtopRequest.setLen(len.intValue());
			mtopResponse = MasterApplication.getMTop().build(mMtopRequest, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();
			if (mtopResponse.isApiSuccess()) {
				ret.markSuccess();
			} else {
				ret.syncError(mtopResponse);
			}
		} catch (Exception e) {
			LogUtils.log(logTag, "mtopx", e);
		} finally {
			LogUtils.log(logTag, "mtopx query, mobile=" + mobile + ", len=" + len);
			if (mtopResponse != null) {
				LogUtils.log(logTag, "mtopx " + mtopResponse.toString());
			}
		}

		return ret;
	}

	/**
	 * 淘宝登陆
	 *
	 * @param msfUserDTO
	 * @return
	 */
	public ResultSdk<MsfUserDTO> taobaoLogin(MsfUserDTO msfUserDTO) {
		ResultSdk<MsfUserDTO> ret = new ResultSdk<>();
		mtopsdk.mtop.domain.MtopResponse mtopResponse = null;
		MsfAppTaobaoLoginRequest mMtopRequest = new MsfAppTaobaoLoginRequest();

		try {
			// The whole user DTO is sent as one JSON string field, together with the app's version
			// name.
			mMtopRequest.setMsfUserDTO(JSON.toJSONString(msfUserDTO));
			mMtopRequest.setAppVersion(MasterApplication.getInstance().getVersionName());
			mtopResponse = MasterApplication.getMTop().build(mMtopRequest, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();
			if (mtopResponse.isApiSuccess()) {
				ret.markSuccess();
				// The returned user is a new object parsed from the "object" field of the
				// response, not the DTO that was passed in.
				ret.setObject(JSON.parseObject(LogUtils.getJsonString(mtopResponse, "object"), MsfUserDTO.class));
			} else {
				ret.syncError(mtopResponse);
				// After syncError, a "message" field in the response data replaces the error
				// message, but only when that data and the field are both present.
				if(mtopResponse.getDataJsonObject()!=null) {
					if(mtopResponse.getDataJsonObject().getString("message")!=null)
					ret.setErrorMessage(mtopResponse.getDataJsonObject().getString("message"));
				}
			}

		} catch (Exception e) {
			LogUtils.log(logTag, "taobaoLogin Exception", e);
		} finally {
			LogUtils.log(logTag, "mtopx taobaologin=" + mMtopRequest.toString());
			if (mtopResponse != null) {
				LogUtils.log(logTag, "mtopx taobaologin=" + mtopResponse.toString());
			}
		}

		return ret;
	}

}
