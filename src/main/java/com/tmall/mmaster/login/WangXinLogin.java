/*
 * Signs the current user into the IM SDK (wx account type) with a trust token built from the
 * session, and signs them out again. login goes ahead only in the main process, only when not
 * logged in and with no attempt pending, and only when Login.getNick() is non-null; buildSsoParams
 * supplies the credential JSON. The static flags loggedIn and loginInProgress are shared state:
 * login and logout change them under the class lock, while the SDK callbacks change them outside
 * it.
 */
package com.tmall.mmaster.login;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWPwdType;
import com.taobao.login4android.Login;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.security.ISign;

public class WangXinLogin extends BroadcastReceiver{

    /**
     * Set before the SDK call and cleared in either callback or when the attempt throws, so a login() made while one is
     * pending returns early.
     */
    private static boolean loginInProgress = false;
    /**
     * Set only by the success callback of login and cleared by logout; while true, login returns
     * without contacting the SDK.
     */
    private static boolean loggedIn = false;

    @Override
    public void onReceive(Context context, Intent intent) {

    }


    /**
     * Clears loggedIn before calling the SDK, so the next login call is not blocked even if the
     * logout request fails or throws; any Throwable is logged and swallowed.
     */
    public synchronized static  void logout(){
        try {
            loggedIn = false;
            YWIMKit kit = (YWIMKit) WXAPI.getIMKitInstance(YWAccountType.wx);
            kit.getLoginService().logout(new IWxCallback(){
                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.d("WangXinLogin","Wangxi login error");
                        }

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onSuccess(Object... results) {
                            Log.d("WangXinLogin","Wangxi login success");
                        }
                    });
        }catch(Throwable e){
            Log.e("WangxinLogin", "logout exception",e);
        }
    }


    /**
     * Finds the calling process's name by matching Process.myPid() against the running-process
     * list; returns null when the ActivityManager is unavailable, the list is null or empty, or no
     * entry has this pid.
     */
    public static String getCurrentProcessName(Context cxt){
        int pid = Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if(mActivityManager==null){
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public synchronized static void login(Context context) {
        // True only after this call has raised loginInProgress, so the catch block lowers the flag
        // it raised itself and not one held by an attempt already pending.
        boolean marked = false;
        try {
            //只在主进程中登录
            String strProcessName = getCurrentProcessName(context);
            // A name containing ':' such as "pkg:remote" returns here; a null or empty name from a
            // failed lookup is treated as the main process.
            if(!TextUtils.isEmpty(strProcessName) && strProcessName.indexOf(":")!=-1){
                Log.e("WangXinLogin", "WangXin login failed due to it is not main thread "+strProcessName);
                return;
            }

            if(loggedIn)
                return;
            if(loginInProgress)
                return;
            // 登陆前检查nick是否已经存在
            if (Login.getNick() == null) {
                return;
            }
            loginInProgress = true;
            marked = true;
            YWIMKit kit = (YWIMKit) WXAPI.getIMKitInstance(YWAccountType.wx);

            //sso登录
            final IWxCallback wangxinLoginCallBack = new IWxCallback() {
                //登录结果的回调方法. 登录失败的情况, errCode为错误码, errMsg为错误描述
                @Override
                public void onError(int errCode, String errMsg) {
                    loginInProgress = false;
                    Log.d("WangXinLogin","Wangxi login error");
                }
                //登录成功的回调方法. 方法参数callbackContent为SDK登录回调返回的内容(一般情况下, 开发者可以忽略此参数)
                @Override
                public void onSuccess(Object... callbackContent) {
                    Log.d("WangXinLogin","Wangxi login success");
                    loginInProgress = false;
                    loggedIn = true;

                }
                //正在登录的进度回调
                @Override
                public void onProgress(int progress) {
                }
            };


            // The nick is both the login id and the signed payload: for nick "abc" the data string
            // is "{nick=abc}", which buildSsoParams signs into the JSON passed as the credential.
            com.alibaba.mobileim.YWLoginParam param = com.alibaba.mobileim.YWLoginParam.createLoginParam(Login.getNick(), buildSsoParams("{nick=" + Login.getNick() + "}"));
            param.setServerType(0);
            param.setEnvType(2);
            // Marks the buildSsoParams JSON as a trust token instead of a plain password.
            param.setPwdType(YWPwdType.trust_token);
            param.setTimeout(10000l); //超时时间
            //sso登录
            kit.getLoginService().login(param,wangxinLoginCallBack);

        }catch(Throwable e){
            if (marked) {
                loginInProgress = false;
            }
            Log.e("WangXingLogin","login exception",e);
        }
    }

    /**
     * Builds the signed JSON credential. Nine fields (ecode, data, t, api, v, sid, ttid, deviceId,
     * appKey) are signed by the mtop global ISign with the app key, then ecode is dropped and the
     * signature is added under "sign". t is the current time in milliseconds as a string, so each
     * call yields a fresh signature.
     */
    public static String buildSsoParams(String data) {

        long t = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String appKey = MasterApplication.getInstance().getAppKey();
        String sid = Login.getSid();
        String ttid = DeviceInfo.getClientId();
        String ecode = Login.getEcode();
        ISign iSign = SDKConfig.getInstance().getGlobalSign();
        Map sign = new HashMap();
        sign.put("ecode", ecode);
        sign.put("data", data);
        sign.put("t", "" + t);
        sign.put("api", "mtop.user.getUserSimple");
        sign.put("v", "1.0");
        sign.put("sid", sid);
        sign.put("ttid",ttid);
        sign.put("deviceId", DeviceInfo.getImei());
        sign.put("appKey", appKey);
        String signString=iSign.getMtopSignApi4(sign,appKey);
        com.alibaba.mobileim.extra.xblink.d.a_2.b("WangxinAccountManager", "ssoParams sign" + " generated");
        // Removing ecode only after signing keeps its value inside the signature while leaving it
        // out of the serialized JSON; removing it before getMtopSignApi4 would change what is
        // signed.
        sign.remove("ecode");
        sign.put("sign", signString);
        String ssoParams = JSON.toJSONString(sign);
        com.alibaba.mobileim.extra.xblink.d.a_2.b("WangxinAccountManager", "ssoParams json" + " built");
        return ssoParams;
    }

}
