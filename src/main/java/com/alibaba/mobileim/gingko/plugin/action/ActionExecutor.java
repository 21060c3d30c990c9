package com.alibaba.mobileim.gingko.plugin.action;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * action执行者：解析action串，并逐个执行
 * <p>
 * taobao:// 和 http:// 开头的action直接生成Intent，其他的交给ActionBridge执行
 * 
 * @see ActionBridge
 */
public class ActionExecutor {

	private static final String TAG = ActionExecutor.class.getName();
	private Context context;
	/**
	 * Holds the action strings from the latest parseActions call and is refilled on every
	 * executeActions call.
	 */
	private List<String> pendingActions = new ArrayList<String>();
	private ActionBridge bridge;
	/**
	 * Holds the callback of the latest executeActions call; callbackReceiver reads it later, so a
	 * newer call replaces the callback a pending broadcast will reach.
	 */
	private ActionCallback callback;

	/**
	 * 构造器，传入一个ActionBridge实例对象。
	 * <p>
	 * 本类不使用单例模式，随新需求来随销毁。不提供其他的构造器，该构造器是必须的。
	 * 
	 * @param aBridge
	 *            ActionBridge实例对象
	 * @see ActionBridge
	 */
	public ActionExecutor(ActionBridge aBridge) {
		super();
		setBridge(aBridge);
	}

	/**
	 * 设置上下文，同时传给ActionBridge
	 * 
	 * @param context
	 *            任何上下文均可。
	 */
	public void attachContext(Context context) {
		this.context = context;
		getBridge().setContext(context);
	}

	private boolean parseActions(String actionMsg) {
		// Clearing first keeps actions from an earlier message from running again.
		pendingActions.clear();
		boolean isValid = true;
		try {
			JSONObject msgJson = new JSONObject(actionMsg);
			JSONArray msgArray = msgJson.getJSONArray("action");
			for (int i = 0; i < msgArray.length(); i++) {
				String msg = msgArray.getString(i);
				if (!TextUtils.isEmpty(msg)) {
					pendingActions.add(msg);
				}
			}
		} catch (Exception e) {
			if (!TextUtils.isEmpty(actionMsg)) {
				pendingActions.add(actionMsg);
			} else {
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * 执行Action的地方，如果请求进行了Activity的跳转和方法的执行，那么这里会执行
	 * <p>
	 * 从parseActoins开始执行起，executeActions方法执行
	 * <p>
	 * 是否有返回值，是否点击之后启动了一个新的Activity，如何进行处理，在这里，其中包括 {@link ActionTransActivity} 的启动和 intent extra的处理
	 * 
	 * @param actions
	 *            请求的action参数
	 * @param callback
	 *            回调接口对象实现，可以为空
	 */
	public void executeActions(String actions, ActionCallback callback, boolean isForResult, Object extra) {
		boolean success = false;
		ActionResult result = null;
		this.callback = callback;
		// Error 101 means there was nothing runnable in the message.
		if (!parseActions(actions) || pendingActions.isEmpty()) {
			if (this.callback != null) {
				this.callback.onError(101, "action is null");
			}
		}
		Iterator<String> pendings = pendingActions.iterator();
		// The loop stops at the first handled result; a null or unhandled result moves on to the
		// next action.
		while (pendings.hasNext()) {
			String action = pendings.next();
			Log.i(TAG, "callAction: " + action);

			if (!TextUtils.isEmpty(action) && action.startsWith("taobao://")) {
				Intent taobaoI = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
				result = new ActionResult();
				result.setIntent(taobaoI);
				// The success flag reflects whether any installed activity can handle the URL.
				if (canResolveIntent(context, taobaoI)) {
					result.setSuccess(true);
				} else {
					result.setSuccess(false);
				}
			} else if (!TextUtils.isEmpty(action) && action.startsWith("http://")) {
				Intent taobaoI = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
				result = new ActionResult();
				result.setIntent(taobaoI);
				if (canResolveIntent(context, taobaoI)) {
					result.setSuccess(true);
				} else {
					result.setSuccess(false);
				}
			} else {
				// Every other string is resolved by the bridge, which also receives the caller's
				// extra object.
				result = callBridge(action, extra);
			}
			if (result == null) {
				// Action无结果反馈，继续执行下一个
				success = false;
			} else if (result.isHandled() == true) {
				success = true;
				// The receiver is registered before the trampoline activity starts, so its
				// "action_callback" broadcast can reach the callback; the real intent travels as
				// the "target_intent" extra.
				if (result.isStartActivity() == true && result.getIntent() != null) {
					registerReceiver2();
					Intent intent = new Intent(getBridge().getContext(), ActionTransActivity.class);
					intent.putExtra("target_intent", result.getIntent());
					if (getBridge().getContext() != null) {
						getBridge().getContext().startActivity(intent);
					} else {
						Log.w(TAG, "actionBridge.getContext return null, cann't startActivity.");
					}
				} else if (result.getIntent() != null && isForResult) {
					if (this.callback != null) {
						this.callback.onResult(Activity.RESULT_OK, result.getIntent());
					}
				} else if (result.getIntent() != null && !isForResult) {
					Context targetContext = getBridge().getContext();
					Intent intent = result.getIntent();
					if (targetContext != null) {
						// An Application context has no task of its own, so starting an activity
						// from it needs FLAG_ACTIVITY_NEW_TASK.
						if (targetContext instanceof Application) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							Log.w(TAG, "以Application方式启动activity:" + intent.getAction());
						}
						getBridge().getContext().startActivity(intent);
					}

				}
				break;
			} else {
				success = false;
			}
		}
		// Success means some action was handled; onSuccess receives the result map of that handled
		// result.
		if (this.callback != null) {
			if (!success) {
				this.callback.onError(102, "executor result error");
			} else {
				if (result != null) {
					this.callback.onSuccess(result.getResultMap());
				} else {
					this.callback.onSuccess(null);
				}
			}
		}
	}

	private ActionResult callBridge(String action, Object extra) {
		return getBridge().callAction(action, extra);
	}

	/**
	 * Passes "callback_code" and the "callback_data" intent to the current callback. The callback
	 * is cleared only when intent data arrived. The receiver unregisters itself after each
	 * delivery, so each registerReceiver2 call serves one broadcast.
	 */
	private BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_callback")) {
				Bundle extras = intent.getExtras();
				Object result = extras.get("callback_data");
				int code = intent.getIntExtra("callback_code", 0);
				if (result != null && result instanceof Intent) {
					Intent callIntent = (Intent) result;
					if (callback != null) {
						callback.onResult(code, callIntent);
					}
					callback = null;
				} else {
					if (callback != null) {
						callback.onResult(code, null);
					}
				}
			}
			if (getBridge().getContext() != null) {
				getBridge().getContext().unregisterReceiver(callbackReceiver);
			}
		}
	};

	public void registerReceiver2() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_callback");
		// Registers on the bridge's context, the same context onReceive uses to unregister.
		getBridge().getContext().registerReceiver(callbackReceiver, intentFilter);
	}

	/**
	 * 获取当前的处理者的 {@link ActionBridge ActionBridge} 实例
	 * 
	 * @return ActionBridge实例
	 */
	public ActionBridge getBridge() {
		return bridge;
	}

	public void setBridge(ActionBridge bridge) {
		this.bridge = bridge;
	}

	public static boolean canResolveIntent(Context context, Intent intent) {
		// Flags 0 means no match filtering; any single matching activity makes the intent
		// resolvable.
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		if (resolveInfo.size() > 0) {
			return true;
		}

		return false;
	}
}
