/*
 * A WindVane JS bridge plugin that lets page scripts ask the native host to log out, set the page
 * title, scan a code or open a window. execute dispatches on the action name, parses JSON params
 * for the two actions that take them, and returns false for unknown actions. openWindow and
 * setCustomPageTitle answer the callback at once. Logout answers only after the user confirms, and
 * scan keeps its callback in a field and answers from onActivityResult under request code 200.
 * mContext is cast to Activity to start activities and finish.
 */
package com.tmall.mmaster.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.jsbridge.WindVaneInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.login4android.Login;
import com.tmall.mmaster.activity.LoginActivity;
import com.tmall.mmaster.activity.MWebActivity;
import com.tmall.mmaster.activity.ScanActivity;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.widget.DialogUtils;

public class JsBridgePlugin extends WVApiPlugin {

	/**
	 * Holds the callback of the latest scan call; a second scan before the first returns replaces
	 * it, so only the latest caller gets the result.
	 */
	private WVCallBackContext callbackContext = null;

	@Override
	public boolean execute(String action, String params,
			WVCallBackContext callbackContext) {
		if (action.equals("logout")) {
			logout(callbackContext);
		} else if (action.equals("setCustomPageTitle")) {
			setCustomPageTitle(parseParams(params), callbackContext);
		} else if (action.equals("openWindow")) {
			openWindow(parseParams(params), callbackContext);
		}else if (action.equals("scan")) {
		    scan(callbackContext);
		} else {
			return false;
		}
		// True means only that the action was recognized; the handler may still report an error
		// through the callback.
		return true;
	}

	private JSONObject parseParams(String params) {
		JSONObject jsParams = null;
		// Text of two characters or fewer, such as "{}", is skipped and yields null, the same as
		// malformed JSON, whose exception is swallowed.
		if (!TextUtils.isEmpty(params) && params.length() > 2) {
			try {
				jsParams = JSON.parseObject(params);
			} catch (Exception e) {
				// Ignore
			}
		}
		return jsParams;
	}

	// ------------------------下面代码是ui相关的js bridge-----------------

	@WindVaneInterface
	private void openWindow(JSONObject params, final WVCallBackContext callbackContext) {
		// Not supported; always reports an error
		callbackContext.error();
	}

	/**
	 * Reports success whenever a non-empty title is present, even if the cast below fails; null
	 * params or a missing or empty title report an error.
	 */
	@WindVaneInterface
	private void setCustomPageTitle(final JSONObject params, final WVCallBackContext callbackContext) {
		if (params != null) {
			final String title = params.getString("title");
			if (!TextUtils.isEmpty(title)) {
				try {
					MWebActivity webActivity = (MWebActivity) mContext;
					webActivity.setPageTitle(title);
				} catch (Exception e) {
					// ignore
				}
				callbackContext.success();
				return;
			}
		}
		callbackContext.error();
	}

	
	@WindVaneInterface
	private void logout(final WVCallBackContext callbackContext) {
		// The callback is answered only on confirm; dismissing the dialog sends no reply.
		DialogUtils.showConfirmDialog(mContext, "确定退出当前帐号？", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logs out of the login SDK, clears stored session data, opens the login
						// screen, and then finishes the current activity.
						Login.logout();
						SessionManager2.clearUserData(mContext);
						Intent activity = new Intent(mContext,
								LoginActivity.class);
						mContext.startActivity(activity);
						((Activity) mContext).finish();
						callbackContext.success();
					}
				});
	}
	
	@WindVaneInterface
	private void scan(final WVCallBackContext callbackContext) {
	    // Stored before launching, so onActivityResult can reply to this caller.
	    this.callbackContext = callbackContext;
	    try {
            // Request code 200 must match the check in onActivityResult.
            Intent scanIntent = new Intent(mContext, ScanActivity.class);
            ((Activity)mContext).startActivityForResult(scanIntent, 200);
        } catch (Exception e) {
            // Covers launch failures such as mContext not being an Activity; the error is sent at
            // once.
            callbackContext.error();
            LogUtils.log("MsfJsBridge", "scan exception", e);
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Cancelled or data-less results send no reply; super is called in every case.
	    if(requestCode == 200){
	        if(resultCode == Activity.RESULT_OK && data != null){
	            WVResult result = new WVResult();
	            // The extras scanCode and scanType are returned to the page as code and type.
	            result.addData("code", data.getStringExtra("scanCode"));
	            result.addData("type", data.getStringExtra("scanType"));
	            callbackContext.success(result);
	        }
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
}
