package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * JS 调用JAVA的层面，本类为桥接类。
 * <p>
 * 解析 scheme://object/method?params 形式的串，从 {@link ObjectStore} 中取出目标对象，然后通过反射调用对应的方法
 * </p>
 * <p>
 * 被调用的方法必须用 {@link WindVaneInterface2} 进行注解，参数只能是一个Map对象，或者第一个参数是Context、第二个参数是Map对象
 */
public class ActionBridge {
	private static final String logTag = ActionBridge.class.getSimpleName();

	/**
	 * Resolves the host part of a request to the object whose method is called.
	 */
	private ObjectStore store;
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 默认的构造器
	 * 
	 * @param windVaneContext
	 *            {@link ObjectStore} 实例对象
	 */
	public ActionBridge(ObjectStore windVaneContext) {
		store = windVaneContext;
	}

	/**
	 * Per-request state. parseRequest fills the public fields. Only invokeAnnotated sets target
	 * and method, and the invoke methods clear them again before the reflective call.
	 */
	public class MethodCall {
		public Context context;
		Object target;
		Hack.c method;
		public String scheme;
		public String objectName;
		public String methodName;
		public Map<String, String> params;
		public Object extra;
	}
	
	/**
	 * 调用的时候，主要就是走进该方法。
	 * <p>
	 * 首先解析传递过来的字符串，获取到该字符串中的目标对象和方法名称
	 * <p>
	 * 只有scheme为openim时，才定向调用对应类中对应的方法
	 * 
	 * @param request
	 *            传递过来的字符串
	 * @param extra
	 *            额外的参数，不为空时会传给被调用的方法
	 * @return 有些方法有返回值，这个时候执行的返回值，否则是一个空的ActionResult
	 */
	public ActionResult callAction(String request, Object extra) {
		MethodCall actionRequest = parseRequest(request);
		ActionResult result = null;
		if (actionRequest != null) {
			if (extra != null) {
				actionRequest.extra = extra;
			}
			if ("openim".equals(actionRequest.scheme) && actionRequest.methodName != null) {
				result = invokeAnnotated(actionRequest, WindVaneInterface2.class);
			} else {
				result = new ActionResult();
			}
		} else {
			result = new ActionResult();
		}

		return result;
	}

	private <T> ActionResult invokeAnnotated(MethodCall actionRequest, Class<T> annotation) {
		Object target = store.get(actionRequest.objectName);
		Hack.c methodInstance = null;
		if (target != null) {
			try {
				Hack.b hack = Hack.a(target.getClass().getName());
				// Candidate signatures are tried from most to least specific. (Context, Map,
				// Object) is tried only when extra is set, and (Context, Map) only when a context
				// is attached. A HackAssertionException from either of these just moves on to the
				// next shape.
				if (context != null) {
					if (actionRequest.extra != null) {
						try {
							methodInstance = hack.a(actionRequest.methodName, Context.class, Map.class, Object.class);
						} catch (Hack.HackDeclaration.HackAssertionException e) {
							methodInstance = null;
						}
					}
					if (methodInstance == null) {
						try {
							methodInstance = hack.a(actionRequest.methodName, Context.class, Map.class);
						} catch (Hack.HackDeclaration.HackAssertionException e) {
							methodInstance = null;
						}
					}
				}
				// The Map-only attempt comes last and has no inner catch. If it fails too, the
				// outer catch logs that the object or method was not found and an empty result is
				// returned.
				if (methodInstance == null) {
					methodInstance = hack.a(actionRequest.methodName, Map.class);
				}
				Method method = methodInstance.a();
				// A method that matches by signature but lacks the annotation is never called.
				if (method.isAnnotationPresent((Class) annotation)) {
					Class<?>[] parameterTypes = method.getParameterTypes();
					if (parameterTypes.length == 1 && parameterTypes[0] == Map.class) {
						actionRequest.target = target;
						actionRequest.method = methodInstance;
						return invokeWithMap(actionRequest);
					} else if (parameterTypes.length >= 2 && parameterTypes[0] == Context.class
							&& parameterTypes[1] == Map.class) {
						// A (Context, Map, Object) match also lands here, because only the first
						// two parameter types are checked.
						actionRequest.target = target;
						actionRequest.method = methodInstance;
						return invokeWithContext(actionRequest);
					} else {
						Log.w(logTag, "callMethod: Method " + actionRequest.methodName
								+ " must has two parameter at least, Object.class and String.class, obj="
								+ actionRequest.objectName);
					}
				} else {
					Log.w(logTag, "callMethod: Method " + actionRequest.methodName
							+ " didn't has @WindVaneInterface annotation, obj=" + actionRequest.objectName);
				}
			} catch (Hack.HackDeclaration.HackAssertionException e) {
				Log.e(logTag, "callMethod: Object " + actionRequest.objectName
						+ " didn't found, or Method " + actionRequest.methodName + " didn't found.");
			}
		} else {
			Log.w(logTag, "callMethod: Object " + actionRequest.objectName + " didn't found, you should call addJsObject().");
		}
		return new ActionResult();
	}

	/**
	 * 调用实际的方法。
	 * 
	 * @param actionRequest
	 *            被调用的方法所拥有的一些信息，封装到MethodCall中
	 * @return 方法调用结果的返回值，如果返回值不是ActionResult，就是一个空的ActionResult
	 */
	@SuppressWarnings("unchecked")
	private ActionResult invokeWithMap(MethodCall actionRequest) {
		Object target = actionRequest.target;

		Hack.c method = actionRequest.method;
		// The MethodCall's references are cleared before invoking, so it holds neither the target
		// nor the method once the call returns.
		actionRequest.method = null;
		actionRequest.target = null;

		Map<String, String> params = actionRequest.params;
		// params is null when the URL had no query, and it is passed on as null.
		Object retVal = method.a(target, params);
		// Any return value that is not an ActionResult, including null, is replaced by an empty
		// ActionResult.
		if (retVal != null && retVal instanceof ActionResult) {
			return (ActionResult) retVal;
		} else {
			return new ActionResult();
		}
	}

	/**
	 * 调用实际的方法，第一个参数为Context。
	 * 
	 * @param actionRequest
	 *            被调用的方法所拥有的一些信息，封装到MethodCall中
	 * @return 方法调用结果的返回值，如果返回值不是ActionResult，就是一个空的ActionResult
	 */
	@SuppressWarnings("unchecked")
	private ActionResult invokeWithContext(MethodCall actionRequest) {
		Object target = actionRequest.target;

		Hack.c method = actionRequest.method;
		// The context comes from the MethodCall, which parseRequest filled from the bridge at
		// parse time.
		Context cxt = actionRequest.context;

		actionRequest.context = null;
		actionRequest.method = null;
		actionRequest.target = null;

		Object retVal = null;
		Map<String, String> params = actionRequest.params;
		// extra is passed as the third argument only when it is set and the method takes more than
		// two parameters, so a (Context, Map) method never receives it.
		if (actionRequest.extra != null && method.a().getParameterTypes().length > 2) {
			retVal = method.a(target, cxt, params, actionRequest.extra);
		} else {
			retVal = method.a(target, cxt, params);
		}
		if (retVal != null && retVal instanceof ActionResult) {
			return (ActionResult) retVal;
		} else {
			return new ActionResult();
		}
	}

	/**
	 * 解析传递过来的字符串，转换成MethodCall对象，字符串的结构分三部分
	 * 
	 * <pre>
	 *     scheme://object/method?params
	 * </pre>
	 * <p>
	 * 
	 * @param url
	 *            传递过来的字符串
	 * @return MethodCall实例对象，如果字符串为空，就返回null
	 */
	private MethodCall parseRequest(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Uri uri = Uri.parse(url);
		MethodCall request = new MethodCall();
		if (getContext() != null) {
			request.context = getContext();
		}
		String scheme = uri.getScheme();
		if (!TextUtils.isEmpty(scheme)) {
			request.scheme = scheme;
		}

		String objectName = uri.getHost();
		if (!TextUtils.isEmpty(objectName)) {
			request.objectName = objectName;
		}

		String methodName = TextUtils.isEmpty(uri.getPath()) ? "" : uri.getPath().substring(1);
		if (!TextUtils.isEmpty(methodName)) {
			request.methodName = methodName;
		}
		if (!TextUtils.isEmpty(methodName) && "package".equals(methodName)) {
			// 为啥要把 package 替换成 packages , package是系统关键词,不能直接定义成方法名
			request.methodName = "packages";
		}

		String str = uri.getEncodedQuery();
		if (!TextUtils.isEmpty(str)) {
			request.params = new HashMap<String, String>();
			// Splitting on both & and ? tolerates a stray second question mark. Example:
			// id=5&name=a%20b becomes {id=5, name=a b}, and only the value is decoded. A pair with
			// no value, such as flag or flag=, is dropped, and a value containing = keeps only the
			// text before the next =.
			String[] splits = str.split("&|\\?");
			for (String s : splits) {
				String[] values = s.split("=");
				if (values.length > 1) {
					String value = Uri.decode(values[1]);
					// Duplicate keys keep the last value.
					request.params.put(values[0], value);
				}
			}
		}
		return request;
	}
}
