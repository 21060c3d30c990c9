/*
 * Compresses the image from the given stream, uploads it through ImageUploadModel and reports the
 * ResultSdk to a Handler with requestCode as what. Any exception during compression or upload is
 * logged and answered with a default, failed ResultSdk, so the handler receives a result in either
 * case.
 */
package com.tmall.mmaster.net.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.model.ImageUploadModel;
import com.tmall.mmaster.util.BitmapUtils;
import com.tmall.mmaster.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 上传图片的异步任务类
 */
public class UploadTask extends AsyncTask<InputStream, Integer, String> {

	private int requestCode;
	private Handler handler;

	public UploadTask(Handler handler, int requestCode) {
		this.handler = handler;
		this.requestCode = requestCode;
	}

	@Override
	protected String doInBackground(InputStream... params) {
		try {
			// Only the first stream is read, and compressImage is called with the argument 500.
			ByteArrayOutputStream os = BitmapUtils.compressImage(params[0],
					500);
			// compressImage throws rather than return null; a throw is answered with a failed
			// result.
			if (os != null) {
				ResultSdk<String> result = ImageUploadModel.getInstance().uploadImage(os);
				// The compressed buffer is closed once uploadImage has returned, before the
				// message is sent.
				os.close();
				Message msg = new Message();
				msg.what = requestCode;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			LogUtils.log("UploadAsyncTask", "upload exception when compress", e);
			// A new ResultSdk carries its failure defaults, code "-1" with the generic message.
			// obtainMessage reuses pooled messages, and sendToTarget delivers to the same handler.
			handler.obtainMessage(requestCode, new ResultSdk<String>()).sendToTarget();
		}
		return null;
	}

}
