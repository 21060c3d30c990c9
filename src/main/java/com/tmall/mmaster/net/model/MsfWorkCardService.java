/*
 * Fetches a task's work card and identify detail, and submits a task verification. Each call runs
 * a blocking MTOP request through MasterApplication.getMtopBuilder with no exception handling, so
 * exceptions reach the caller. The two queries read a "value" field that holds JSON text and parse
 * it into a JSONObject.
 */
package com.tmall.mmaster.net.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.request.MsfQueryTaskIdentifyRequest;
import com.tmall.mmaster.net.request.MsfQueryWorkCardRequest;
import com.tmall.mmaster.net.request.MsfVerifiedTaskRequest;
import com.tmall.mmaster.util.LogUtils;

import java.util.List;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class MsfWorkCardService {
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static MsfWorkCardService instance;
	private static String logTag = MsfWorkCardService.class.getSimpleName();

	public static MsfWorkCardService getInstance() {
		if (instance == null) {
			instance = new MsfWorkCardService();
		}
		return instance;
	}

	/**
	 * 查询任务卡片
	 *
	 * @param accessToken
	 * @param taskId
	 * @return
	 */
	public ResultSdk<JSONObject> queryWorkCard(String accessToken, Long taskId) {
		ResultSdk<JSONObject> ret = new ResultSdk<>();
		MsfQueryWorkCardRequest request = new MsfQueryWorkCardRequest();
		request.setAccessToken(accessToken);
		request.setTaskId(taskId);
		// No request method is chosen here, so the builder's default is used, unlike the POST
		// calls elsewhere.
		MtopResponse mtopResponse = MasterApplication.getMtopBuilder(request).syncRequest();
		if (mtopResponse.isApiSuccess()) {
			ret.markSuccess();

			//value字段中是JSON字符串
			String value = null;
			// A failure reading "value" is swallowed. The result then stays marked successful but
			// carries a null object.
			try {
				value = mtopResponse.getDataJsonObject().getString("value");
			} catch (Exception e) {
			}

			if (value != null) {
				// The stored text is parsed a second time to get the nested JSON object.
				ret.setObject(JSONObject.parseObject(value));
			}
		} else {
			ret.syncRet(mtopResponse);
		}

		LogUtils.log(logTag, "mtopx queryWorkCard=" + request.toString());
		LogUtils.log(logTag, "mtopx queryWorkCard=" + mtopResponse.toString());

		return ret;
	}

	/**
	 * Same flow as queryWorkCard, but with the identify request type.
	 */
	public ResultSdk<JSONObject> queryIdentifyDetail(String accessToken, Long taskId) {
		ResultSdk<JSONObject> ret = new ResultSdk<>();
		MsfQueryTaskIdentifyRequest request = new MsfQueryTaskIdentifyRequest();
		request.setAccessToken(accessToken);
		request.setTaskId(taskId);
		MtopResponse mtopResponse = MasterApplication.getMtopBuilder(request).syncRequest();
		if (mtopResponse.isApiSuccess()) {
			ret.markSuccess();

			//value字段中是JSON字符串
			String value = null;
			try {
				value = mtopResponse.getDataJsonObject().getString("value");
			} catch (Exception e) {
			}

			if (value != null) {
				ret.setObject(JSONObject.parseObject(value));
			}
		} else {
			ret.syncRet(mtopResponse);
		}

		LogUtils.log(logTag, "mtopx queryIdentifyDetail=" + request.toString());
		LogUtils.log(logTag, "mtopx queryIdentifyDetail=" + mtopResponse.toString());

		return ret;
	}

	/**
	 * 核销
	 *
	 * @param accessToken
	 * @param taskId
	 * @param identifyCode
	 * @param imgs
	 * @return
	 */
	public ResultSdk<String> verify(String accessToken, Long taskId, String identifyCode, List<String> imgs) {
		MsfVerifiedTaskRequest request = new MsfVerifiedTaskRequest();
		request.setAccessToken(accessToken);
		request.setTaskId(taskId);
		// Picture URLs are joined with commas, so ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg", and an
		// empty list becomes an empty string.
		request.setPictureUrls(TextUtils.join(",", imgs));
		request.setIdentifyCode(identifyCode);

		MtopResponse mtopResponse = MasterApplication.getMtopBuilder(request)
				.reqMethod(MethodEnum.POST).syncRequest();
		ResultSdk<String> ret = new ResultSdk<>();
		if (mtopResponse.isApiSuccess()) {
			ret.markSuccess();
		} else {
			ret.syncRet(mtopResponse);
		}

		LogUtils.log(logTag, "mtopx, verify=" + request.toString());
		LogUtils.log(logTag, "mtopx verify= " + mtopResponse.toString());

		return ret;
	}
}
