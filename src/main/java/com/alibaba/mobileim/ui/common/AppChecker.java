/*
 * Static checks on the host app: one tells whether an activity was started with the intent action
 * "action_thirdApp", the other whether the running package name starts with "com.taobao.trip".
 * Both return false for a null argument or an empty value.
 */
package com.alibaba.mobileim.ui.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

/**
 * 宿主识别
 */
public class AppChecker {
	/*
	 * 通过传入Activity获取Activity的意图
	 *  判断是否是第三方启动的
	 */
	public static boolean isThirdAppLaunch(Activity activity) {
		boolean result = false;
		if (activity != null) {
			String action = activity.getIntent().getAction();
			// TextUtils.isEmpty also covers a null action, so equals is never called on null.
			if (!TextUtils.isEmpty(action)
					&& action.equals("action_thirdApp")) {
				result = true;
			}
		}
		return result;
	}
	/*
	 * 宿主包名
	 * **/
	 public static String qianniuPackage="com.taobao.qianniu";
	/**
	 * 是否是旅行
	 * @param ctx
	 * @return
	 */
	public static boolean isTripApp(Context ctx){
		boolean result = false;
		if(ctx != null){
			String packageName = ctx.getPackageName();
			if(!TextUtils.isEmpty(packageName)){
				if(packageName.startsWith("com.taobao.trip")){
					result = true;
				}
			}
		}
		return result;
	}
}
