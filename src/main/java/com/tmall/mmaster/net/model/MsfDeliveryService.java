/*
 * Wraps the delivery-task calls of the service as blocking MTOP requests and turns each response
 * into a ResultSdk. The parameter-based queryTaskDetail fills a request and hands it to the
 * request-based overload. startTask, finishTask, finishTaskAt and addComment all go through
 * updateDelivery and differ only in the action code and in which optional fields they pass. Every
 * call catches its own exceptions and logs the response in a finally block, so callers always get
 * a ResultSdk back and never a thrown error.
 */
package com.tmall.mmaster.net.model;

import com.alibaba.fastjson.JSON;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.TaskDetailDTO;
import com.tmall.mmaster.net.request.MsfQueryTaskDetailRequest;
import com.tmall.mmaster.net.request.MsfUpdateTaskDeliveryInfoRequest;
import com.tmall.mmaster.util.LogUtils;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class MsfDeliveryService {
	/**
	 * Lazily created single instance shared by every caller of getInstance.
	 */
	private static MsfDeliveryService instance;
    private static String logTag = MsfDeliveryService.class.getSimpleName();

	public static MsfDeliveryService getInstance() {
		if (instance == null) {
			instance = new MsfDeliveryService();
		}
		return instance;
	}

    /**
     * 查询配送任务详情
    */
	public ResultSdk<TaskDetailDTO> queryTaskDetail(Long taskId, String accessToken,
													Long bizOrderId, String serviceCode) {
		MsfQueryTaskDetailRequest request = new MsfQueryTaskDetailRequest();
		request.setAccessToken(accessToken);
		request.setTaskId(taskId);
		// The bizOrderId and serviceCode fields are sent only for a positive order id, so
		// serviceCode is ignored otherwise. A null bizOrderId is treated as no order
		// here.
		if (bizOrderId != null && bizOrderId>0) {
			request.setBizOrderId(bizOrderId);
			request.setServiceCode(serviceCode);
		}

		return queryTaskDetail(request);
	}
	/**
	 * Sends an already-filled request by POST and blocks until the response arrives. On API
	 * success the result is marked successful and carries the parsed task detail; otherwise the
	 * response status is copied into it through syncRet.
	 */
	public ResultSdk<TaskDetailDTO> queryTaskDetail(MsfQueryTaskDetailRequest request) {
		ResultSdk<TaskDetailDTO> ret = new ResultSdk<>();
		mtopsdk.mtop.domain.MtopResponse mtopResponse = null;
		try {
			mtopResponse = MasterApplication.getMTop().build(request, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();
			if (mtopResponse.isApiSuccess()) {
				ret.markSuccess();
				// The data JSON object is turned back into text and parsed into TaskDetailDTO, so
				// only fields whose names match the DTO are filled.
				ret.setObject(JSON.parseObject(mtopResponse.getDataJsonObject().toString(), TaskDetailDTO.class));
			} else {
				ret.syncRet(mtopResponse);
			}
		} catch (Exception e) {
			// An exception from the request or the parse leaves ret in its freshly built state:
			// not marked successful and with no object.
			LogUtils.log(logTag, "queryDetail", e);
		} finally {
			// The request is logged even when the call threw. The response is logged only if one
			// came back.
			LogUtils.log(logTag, "mtopx queryDetail=" + request.toString());
			if (mtopResponse != null) {
				LogUtils.log(logTag, "mtopx queryDetail=" + mtopResponse.toString());
			}
		}

		return ret;
	}

    /**
     * 开始任务
     * @param accessToken
     * @param taskId
     * @return
     */
    public ResultSdk<Boolean> startTask(long taskId, String accessToken) {
        // Passing 0.0 for both coordinates and a null comment leaves those fields unset on the
        // request, because updateDelivery only copies positive coordinates and non-null comments.
        return updateDelivery(taskId, accessToken, 1, 0.0, 0.0, null);
    }

    /**
     * 结束任务
     * @param accessToken
     * @param taskId
     * @return
     */
    public ResultSdk<Boolean> finishTask(long taskId, String accessToken) {
        return updateDelivery(taskId, accessToken, 2, 0.0, 0.0, null);
    }
    /**
     * 结束任务,带位置
     * @param taskId
     * @param accessToken
     * @param longitude 经度
     * @param latitude 纬度
     * @return
     */
    public ResultSdk<Boolean> finishTaskAt(long taskId, String accessToken, double longitude, double latitude) {
        // Same action code as finishTask; the only difference is that the position is sent when
        // its coordinates are above zero.
        return updateDelivery(taskId, accessToken, 2, longitude, latitude, null);
    }

    /**
     * 添加任务备注
     * @param taskId
     * @param accessToken
     * @param comments 备注
     * @return
     */
    public ResultSdk<Boolean> addComment(long taskId, String accessToken, String comments) {
        // Keeps the action code but sends no position, so only the comment text is updated.
        return updateDelivery(taskId, accessToken, 4, 0.0, 0.0, comments);
    }

    /*
     * 上传任务类型（1-开始任务，2-完结任务，4-修改任务备注）
     * @param action
	 */
    private ResultSdk<Boolean> updateDelivery(long taskId, String accessToken,
                                                       int action, double longitude, double latitude, String comments) {
        MsfUpdateTaskDeliveryInfoRequest request = new MsfUpdateTaskDeliveryInfoRequest();
        request.setTaskId(taskId);
        request.setAccessToken(accessToken);
        request.setAction(action);
        // A coordinate of 0.0 or below is not set on the request. For example, finishTaskAt(7,
        // token, 120.1, 30.2) sends both values, while startTask sends neither.
        if (longitude>0) request.setLongitude(longitude);
        if (latitude>0) request.setLatitude(latitude);
        if (comments!=null) request.setComments(comments);

        mtopsdk.mtop.domain.MtopResponse mtopResponse = null;
        ResultSdk<Boolean> ret = new ResultSdk<>();

		// The object defaults to false so that an exception or an API failure yields false, and it
		// is set to true only on success.
		ret.setObject(false);
		try {
            mtopResponse = MasterApplication.getMTop().build(request, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();
			if (mtopResponse.isApiSuccess()) {
				ret.markSuccess();
                ret.setObject(true);
			} else {
				ret.syncRet(mtopResponse);
			}
		} catch (Exception e) {
			LogUtils.log(logTag, "Toggle Task Delivery Exception", e);
		} finally {
			if (mtopResponse != null) {
				LogUtils.log(logTag, "Toggle Task Delivery Response: " + mtopResponse.toString());
			}
		}

		return ret;
    }

}
