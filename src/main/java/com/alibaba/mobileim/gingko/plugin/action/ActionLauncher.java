/*
 * Hands an ActionRequest to an ActionExecutor that wraps an ActionBridge over the shared
 * ObjectStore. The work runs on the caller's thread, or on a new thread when the request is
 * asynchronous.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;
import android.text.TextUtils;

/**
 * Action处理者：本类是外部获取者使用的处理机，所有的处理者请求，都会走进本类，做最开始的处理
 * <p>
 * 所有实例共用同一个 {@link ObjectStore}，每次获取都会创建一个新的实例。
 */
public class ActionLauncher {
	/**
	 * Static, so every launcher's bridge resolves objects in the same store.
	 */
	private static ObjectStore store = ObjectStore.getInstance();
	private ActionExecutor handler = new ActionExecutor(new ActionBridge(store));

	private ActionLauncher() {
	}

	/**
	 * 获取处理者的实例
	 * 
	 * @return 新的ActionLauncher实例
	 */
	public static synchronized ActionLauncher getInstance() {
		// Every call returns a new launcher with its own executor and bridge; synchronized does
		// not make it shared.
		return new ActionLauncher();
	}

	/**
	 * java和js交互和系统内部的Activity跳转统一的处理过程，在这边启动处理
	 * <p>
	 * 有同步和异步，是否是startActivityForResult
	 * 
	 * @param request
	 *            启动符定义请求
	 * @param callback
	 *            回调接口对象实现，结果的处理由回调接口处理
	 */
	public void execute(final ActionRequest request, final ActionCallback callback) {
		// Each asynchronous request starts its own thread.
		if (request.isAsync() == true) {
			// 在新线程中异步执行
			new Thread(new Runnable() {
				@Override
				public void run() {
					executeInternal(request, callback);
				}
			}).start();
		} else {
			executeInternal(request, callback);
		}

	}

	/**
	 * 真正的处理过程，这里会进行对象，方法，以及参数的解析，获取到不同的参数，解析到一些结果。
	 * <p>
	 * 是否是startActivityForResult，是否有额外的参数
	 * 
	 * @param request 启动符定义请求
	 * @param callback 回调接口对象实现，结果的处理由回调接口处理
	 */
	private void executeInternal(ActionRequest request, ActionCallback callback) {
		Context context = request.getContext();
		if (context != null) {
			handler.attachContext(context);
		}
		String action = request.getAction();
		if (!TextUtils.isEmpty(action)) {
			// With no callback there is nowhere to deliver a result, so start-for-result is forced
			// off. An empty action does nothing here, and the callback is not invoked.
			if (callback == null) {
				request.setStartForResult(false);
			}
			handler.executeActions(action, callback, request.isStartForResult(), request.getExtra());
		}
	}
}
