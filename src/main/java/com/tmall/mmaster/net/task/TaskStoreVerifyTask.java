/*
 * Submits a store verification for a task on a background thread and reports a ResultSdk to a
 * Handler, tagged with requestCode. The DTO's token, task id, joined image URLs and identify code
 * go into an MsfVerifiedTaskRequest, which is sent as a blocking POST through MasterApplication's
 * Mtop client. A message is sent whether the call succeeds, fails or throws.
 */
package com.tmall.mmaster.net.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.TaskStoreVerifiedDTO;
import com.tmall.mmaster.net.request.MsfVerifiedTaskRequest;
import com.tmall.mmaster.util.LogUtils;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class TaskStoreVerifyTask extends AsyncTask<TaskStoreVerifiedDTO, Integer, Void> {

	private String tag = TaskStoreVerifyTask.class.getSimpleName();
	private int requestCode;
	private Handler handler;

	public TaskStoreVerifyTask(Handler handler, int requestCode) {
		this.handler = handler;
		this.requestCode = requestCode;
	}

	@Override
	protected Void doInBackground(TaskStoreVerifiedDTO... params) {
		// Only the first DTO is used, and one must be passed.
		TaskStoreVerifiedDTO dto = params[0];
		MsfVerifiedTaskRequest request = new MsfVerifiedTaskRequest();
		
		request.setAccessToken(dto.getAccessToken());
		request.setTaskId(dto.getTaskId());
		// The image URLs are joined with commas, so ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg".
		request.setPictureUrls(TextUtils.join(",", dto.getImgs()));
		request.setIdentifyCode(dto.getIdentifyCode());
		
		// The result starts as a failure with code "-1", so if the call throws, that default
		// failure is what the handler receives.
		ResultSdk<String> result = new ResultSdk<String>();
		MtopResponse response = null;
		try {
			// syncRequest blocks, which is acceptable only because doInBackground runs off the
			// main thread. The client id from DeviceInfo goes with the request.
			response = MasterApplication.getMTop().build(request, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();
			
			if (response.isApiSuccess()) {
				result.markSuccess();
			} else {
				// On an API failure the Mtop return code and message are copied, and a code of
				// "-1" also clears success.
				result.setErrorCode(response.getRetCode());
				result.setErrorMessage(response.getRetMsg());
			}
		} catch (Exception e) {
			LogUtils.log(tag, "Task Store Verified Exception", e);
		} finally {
			// Request and response are logged only when a response came back; an exception is
			// logged in the catch instead.
			if (response != null) {
				LogUtils.log(tag, "Task Store Verified Request: taskId=" + dto.getTaskId());
				LogUtils.log(tag, "Task Store Verified Response: " + response.toString());
			}
		}
		
		// The message is built after the try, so the handler is notified on every path.
		Message msg = new Message();
		msg.what = requestCode;
		msg.obj = result;
		handler.sendMessage(msg);
		return null;
	}

}
