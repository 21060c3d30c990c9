/*
 * Submits an identification record off the main thread and returns the outcome to a Handler.
 * doInBackground calls MsfTaskService.submitIdentify with the first argument and posts the
 * ResultSdk as msg.obj, with requestCode as msg.what.
 */
package com.tmall.mmaster.net.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.tmall.mmaster.net.dto.MsfIdentifyDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.model.MsfTaskService;

/**
 * 上传鉴定结果的异步类
 */
public class IdentifyTask extends AsyncTask<MsfIdentifyDTO, Integer, String> {

	private int requestCode;
	private Handler handler;

	public IdentifyTask(Handler handler, int requestCode) {
		this.handler = handler;
		this.requestCode = requestCode;
	}

	@Override
	protected String doInBackground(MsfIdentifyDTO... params) {
		// Without arguments the result stays null, but a message is still sent, so the handler has
		// to accept a null obj.
		ResultSdk result = null;
		if (params != null && params.length > 0) {
			result = MsfTaskService.getInstance().submitIdentify(params[0]);
		}
		Message msg = new Message();
		msg.what = requestCode;
		msg.obj = result;
		// The message is sent from the worker thread and delivered on the handler's own thread.
		// The task's return value is always null.
		handler.sendMessage(msg);
		return null;
	}

}
