/*
 * Wraps a remote call so it runs with a valid login session and is retried once after a fresh
 * login. invoke moves the work off the main thread, then innerInvoke checks the session and either
 * starts a login or sends the signed request built by getRemoteRequestParams. login registers a
 * broadcast receiver before triggering the login UI; on success the receiver re-enters
 * innerInvoke, otherwise it reports the error. The instance field tryLoginTimes is shared by the
 * response processor and the receiver, so each instance allows at most one session-expired retry.
 */
package com.taobao.login4android.requestProxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.app.init.Debuggable;
import com.ali.user.mobile.coordinator.CoordinatorWrapper;
import com.alibaba.fastjson.JSON;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.log.LoginTLogAdapter;
import com.taobao.login4android.session.ISession;
import com.taobao.login4android.session.SessionManager;
import com.taobao.login4android.thread.LoginThreadHelper;

import java.util.Arrays;
import java.util.HashMap;

import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.security.ISign;

public class LoginRequestProxy {

    private static final String  TAG           = "login.LoginRequestProxy";

    private IRemoteResponseProcessor processor;
    /**
     * Starts at 0 and is set to 1 once a login result arrives; after that a session-expired error
     * code is passed to the caller instead of triggering another login. A fresh instance from
     * newInstance is needed to get a fresh counter.
     */
    private int tryLoginTimes = 0;

    /**
     * Private so that instances, and with them fresh retry counters, come only from newInstance.
     */
    private LoginRequestProxy() {}

    public static LoginRequestProxy newInstance() {
        LoginRequestProxy ins = new LoginRequestProxy();
        return ins;
    }

    /**
     * 远程调用代理逻辑:
     * 
     * 1.登录态未失效,调用远程,并分析返回值,若失效,尝试登录并再次调用,否则错误返回
     * 2.登录态已失效,尝试登录,若成功再次远程调用,否则错误返回
     * 
     * @param invoker 远程调用接口实例
     * @param remoteCallback 远程调用回调接口实例
     * @param timeStamp 远程调用时的服务器时间戳
     * @param showUI 传递给登录框架的showUI参数
     * @param extraData 传递给登录框架的附加数据
     */
    public void invoke(final IRemoteInvoker invoker, final IRemoteErrorCallback remoteCallback, final long timeStamp,
                       final boolean showUI, final Bundle extraData) {
        // 记录发起请求时的时间戳
        final long startTime = System.currentTimeMillis();

        // call from main thread. Start background thread to do remote call and processing
        if (LoginThreadHelper.isMainThread()) {

            // Logging happens only in debug builds, so the thread choice leaves no trace in
            // release.
            if (Debuggable.isDebug()) {
                LoginTLogAdapter.i(TAG, "call from main thread. Start new AsyncTask");
            }

            // innerInvoke may call invoker.invoke and Login.login, so from the main thread the
            // work is handed to a background AsyncTask; invoke then returns at once and results
            // arrive only through the callbacks.
            new CoordinatorWrapper<>().execute(new AsyncTask<Object, Void, Void>() {

                @Override
                public Void doInBackground(Object... params) {
                    innerInvoke(invoker, remoteCallback, timeStamp, startTime, showUI, extraData);

                    return null;
                }

            });
        }
        else {
            if (Debuggable.isDebug()) {
                LoginTLogAdapter.i(TAG, "call from subthread. retain current thread");
            }

            // Already off the main thread, so the call runs synchronously on the caller's thread.
            innerInvoke(invoker, remoteCallback, timeStamp, startTime, showUI, extraData);
        }
    }

    private void innerInvoke(final IRemoteInvoker invoker, final IRemoteErrorCallback remoteCallback, final long timeStamp, final long startTime, final boolean showUI, final Bundle extraData) {
        // 参数为空判断，否则空指针抛出
        if (invoker == null || remoteCallback == null) {
            // Nothing is called and no error is reported; a missing invoker or callback makes the
            // call a silent no-op.
            return;
        }

        // 第一步,检查Session状态
        boolean sessionValid = Login.checkSessionValid();

        // Step1：checkSession return false and try refresh session
        if (!sessionValid) {
            // No params are passed here, so on login failure or cancel onError receives an empty
            // array. This path does not look at tryLoginTimes, so an invalid session always starts
            // a login.
            login(invoker, remoteCallback, timeStamp, startTime, showUI, extraData);
        }
        // Step2：checkSession return true
        else {
            // 设置远程调用的参数
            long currentTime = System.currentTimeMillis() + timeStamp - startTime;

            // 远程调用接口的响应处理类
            IRemoteResponseProcessor responseProcessor = new IRemoteResponseProcessor() {

                // sessionErrorCodes must not be null, because Arrays.asList would throw. Matching
                // uses equals, so errorCode must have the same type as the listed codes.
                @Override
                public void processResponse(Object errorCode, Object[] sessionErrorCodes, IRemoteErrorCallback callback, Object... params) {
                    // 使用sessionErrorCodes(sessionExpired)判断错误码的类型,若为sessionExpired类型则表示登录态已失效,否则进行错误返回
                    if (LoginRequestProxy.this.tryLoginTimes == 0 && Arrays.asList(sessionErrorCodes).contains(errorCode)) {
                        // Forwards the response params so that a failed login reports them to the
                        // caller.
                        login(invoker, remoteCallback, timeStamp, startTime, showUI, extraData, params);
                    } else {
                        remoteCallback.onError(params);
                    }
                }
            };

            // The request time is the server timestamp advanced by the time spent locally since
            // invoke. For example, timeStamp 1000000, startTime 500000 and now 500200 give
            // 1000200.
            invoker.invoke(this.getRemoteRequestParams(currentTime), responseProcessor, remoteCallback);
        }
    }
    
	/**
	 * Returns the processor field, which this class never assigns; the processor actually used is
	 * created per call inside innerInvoke.
	 */
	public IRemoteResponseProcessor getResponseProcessor() {
		return processor;
	}
    
	/**
	 * The receiver is registered on the application context before Login.login runs, so a result
	 * broadcast sent during that call still reaches it.
	 */
	private void login(final IRemoteInvoker invoker, final IRemoteErrorCallback remoteCallback, final long timeStamp, final long startTime, final boolean showUI, final Bundle extraData, final Object... params) {
        // 第二步,如果未通过校验或是未登录态直接登录
        // 注册登录广播接收器,以监听登录结果
        LoginBroadcastHelper.registerLoginReceiver(DataProviderFactory.getApplicationContext(),
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        LoginAction loginAction = null;
                        try {
                            // valueOf throws for a null action or an unknown action name; the
                            // exception is printed and loginAction stays null, so the broadcast is
                            // ignored and the receiver stays registered.
                            loginAction = LoginAction.valueOf(action);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (null != loginAction) {
                            switch (loginAction) {

                                // 登录成功,记录状态并再次远程调用
                                
                                case NOTIFY_LOGIN_SUCCESS: {
                                    // tryLoginTimes is set to 1 before the retry, so a
                                    // session-expired code from the retried call is returned to
                                    // the caller instead of starting a second login.
                                    LoginRequestProxy.this.tryLoginTimes = 1;
                                    // innerInvoke checks the session again and, if it is now
                                    // valid, builds a new signed request with its own time.
                                    innerInvoke(invoker, remoteCallback, timeStamp, startTime, showUI, extraData);
                                    // The receiver is removed only after the retry has been
                                    // started on this thread, so each successful login drives
                                    // exactly one retry from this receiver.
                                    LoginBroadcastHelper.unregisterLoginReceiver(DataProviderFactory.getApplicationContext(), this);
                                }
                                    break;

                                // 登录失败或取消,记录状态并错误返回
                                case NOTIFY_LOGIN_CANCEL:
                                case NOTIFY_LOGIN_FAILED: {
                                    // The caller is told first, then the flag is set and the
                                    // receiver removed, so no later broadcast can report this call
                                    // twice.
                                    remoteCallback.onError(params);
                                    LoginRequestProxy.this.tryLoginTimes = 1;
                                    LoginBroadcastHelper.unregisterLoginReceiver(DataProviderFactory.getApplicationContext(), this);
                                }
                                    break;

                                default:
                                    // Other actions leave the receiver registered so it keeps
                                    // waiting for a success, failure or cancel.
                                    break;
                            }
                        }
                    }
                }
            });
        Login.login(showUI, extraData);
    }

    /**
     * Builds the parameter map for the user-info API, signs it with the mtop global signer, and
     * returns it as a JSON string.
     */
    private String getRemoteRequestParams(long timeStamp) {
        ISession session = SessionManager.getInstance(DataProviderFactory.getApplicationContext());
        // 通过mtop sdk 的公式进行开放平台的sign生成
        ISign globalSign = SDKConfig.getInstance().getGlobalSign();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(SecurityConstants.KEY_ECODE, session.getEcode());
        // The nick is wrapped in braces as a literal string, not serialized as JSON.
        params.put(SecurityConstants.KEY_DATA, "{nick=" + session.getNick() + "}");
        params.put(SecurityConstants.KEY_TIME, String.valueOf(timeStamp));
        // 拿注册的api进行签名
        params.put(SecurityConstants.KEY_API, "mtop.user.getUserSimple");
        params.put(SecurityConstants.KEY_VERSION, "1.0");
        params.put(SecurityConstants.KEY_SID, session.getSid());
        params.put(SecurityConstants.KEY_TTID, DataProviderFactory.getDataProvider()
                .getTTID());
        params.put(SecurityConstants.KEY_DEVICEID, DataProviderFactory.getDataProvider()
                .getDeviceId());
        params.put(SecurityConstants.KEY_APPKEY, DataProviderFactory.getDataProvider()
                .getAppkey());
        // The signature covers every entry put so far, including ecode, using the app key from the
        // data provider.
        String sign = globalSign.getMtopSignApi4(params, DataProviderFactory.getDataProvider().getAppkey());
        if (Debuggable.isDebug()) {
            LoginTLogAdapter.d(TAG, "getSign sign=" + sign);
        }
        // ecode feeds the signature but is removed before serialization, so it is never sent in
        // the request body.
        params.remove(SecurityConstants.KEY_ECODE);
        params.put(SecurityConstants.KEY_SIGN, sign);
        String requestParams = JSON.toJSONString(params);
        if (Debuggable.isDebug()) {
            // the json carries the session id, so only its size is logged
            LoginTLogAdapter.d(TAG, "requestParams json length=" + requestParams.length());
        }
        return requestParams;
    }

    /**
     * Key names shared with the mtop signing and gateway conventions; getRemoteRequestParams uses
     * only some of them.
     */
    class SecurityConstants {

        public static final String ACTION_APPKEY           = "com.taobao.mtopsdk.security.appKey";

        /**
         * Not used by the code in this class.
         */
        public static final String KEY_INPUT               = "INPUT";

        /** 安全保护需要交换的一些业务KEY值 */
        // 参数数据,类型:String
        public static final String KEY_DATA                = "data";

        // 暂不用
        public static final String KEY_TDID                = "tdid";

        // TTID值.类型:String
        public static final String KEY_TTID                = "ttid";

        /** 个人定制的一些用户数据值 */
        // 扩展数据,类型:String
        public static final String KEY_EXTDATA             = "extdata";

        /** API网关约定的一些KEY值 */
        // 调用的API名称
        public static final String KEY_API                 = "api";

        // 调用的API版本号
        public static final String KEY_VERSION             = "v";

        // 会话ID,类型:String
        public static final String KEY_SID                 = "sid";

        // 用户登陆的ecode,类型:String
        public static final String KEY_ECODE               = "ecode";

        // 签名sign值
        public static final String KEY_SIGN                = "sign";

        // AppKey值
        public static final String KEY_APPKEY              = "appKey";

        // AppSecret值
        public static final String KEY_APPSECRET           = "appSecret";

        /** 终端常用信息 */

        public static final String KEY_LAT                 = "lat";

        /**
         * Latitude and longitude keys are declared but not filled in by getRemoteRequestParams.
         */
        public static final String KEY_LNG                 = "lng";

        // 时间戳
        public static final String KEY_TIME                = "t";

        public static final String KEY_IMEI                = "imei";

        public static final String KEY_IMSI                = "imsi";

        /**
         * Filled from the data provider's device id when the request is built.
         */
        public static final String KEY_DEVICEID            = "deviceId";
    }

}
