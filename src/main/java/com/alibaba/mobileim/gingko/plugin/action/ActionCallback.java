package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Intent;

import java.util.Map;

/**
 * java 打开logic处理结果之后的回掉接口。处理结果简单区分：
 * <p>
 * 组成两个部分，code编码、捕获了Action返回的Activity.resultCode，经过转码之后的编码
 * <p>
 * 组成两个部分：intent，捕获Action返回的Activity.intent，获取到这个intent之后，可以获取其中可以有的extra参数
 */
public interface ActionCallback {
	/**
	 * 出现失败的时候进行回调的内容
	 * 
	 * @param error
	 *            出错的code
	 * @param message
	 *            出错是的出错文案，有可能为空
	 */
	void onError(int error, String message);
	/**
	 * 成功的时候返回一些结果数据，比如run a Service获取到的数据结果
	 * 
	 * @param result
	 *            结果数据，有可能为空
	 */
	void onSuccess(Map<String, Object> result);
	/**
	 * 成功的时候返回数据，当然也包括resultCode和Intent<br>
	 * intent中也包括一些数据的extra
	 * 
	 * @param resultCode
	 *            {@link android.app.Activity resultCode}
	 * @param intent
	 *            {@link android.app.Activity intent}
	 */
	void onResult(int resultCode, Intent intent);
}
