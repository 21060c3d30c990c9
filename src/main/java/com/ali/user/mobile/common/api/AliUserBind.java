/*
 * Tries a background account bind for an account id and reports an AsoBindRes to a callback. It
 * looks up a stored history account to fill a LoginParam and calls the login service's try-bind.
 * It then maps the response's action type and code to a result, opening BindActivity for codes
 * 13033 or 13034 when UI is allowed. BackgroundExecutor holds one static executor that every
 * instance shares.
 */
package com.ali.user.mobile.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ali.user.mobile.login.data.SecurityGuardManagerWraper;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.login.service.impl.UserLoginServiceImpl;
import com.ali.user.mobile.login.ui.BindActivity;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.bind.AsoBindRes;
import com.ali.user.mobile.rpc.bind.BindASORes;
import com.ali.user.mobile.rpc.bind.MtopMloginServiceTryBindLoginResponseData;
import com.ali.user.mobile.utils.SDKExceptionHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.taobao.login4android.login.AliUserResponseData;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 对外免登绑定接口类
 */

public class AliUserBind{

    /*已有绑定的账号*/
    public final int HAS_BOUND=13033;

    /*没有绑定的账号*/
    public final int HAS_NOT_BIND=13034;

    /**
     * Runs the flow on the shared executor with UI allowed, so a 13033 or 13034 response opens the
     * bind page and the callback still gets a failed result.
     */
    public void aso(final Context context,final String accountId,final CustomCallback<AsoBindRes> bindCallback){
        BackgroundExecutor.execute( new MyRunnable(context,accountId,bindCallback,true));
    }

    /**
     * With isNeedUi false, codes 13033 and 13034 fall to the last branch and give a plain failure
     * without opening any page.
     */
    public void asoWithoutUi(final Context context,final String accountId,final CustomCallback<AsoBindRes> bindCallback){
        BackgroundExecutor.execute( new MyRunnable(context,accountId,bindCallback,false));
    }

    /**
     * Fields hold one call's inputs, and run() writes asoBindRes and data, so each call needs its
     * own instance.
     */
    private class MyRunnable implements Runnable{
        private MtopMloginServiceTryBindLoginResponseData asoBindRes;
        private AliUserResponseData data;
        private CustomCallback<AsoBindRes> bindCallback;
        private Context context;
        private String accountId;
        private Boolean isNeedUi;
        public MyRunnable(Context context,String accountId,CustomCallback<AsoBindRes> bindCallback,Boolean isNeedUi){
            this.bindCallback=bindCallback;
            this.context=context;
            this.accountId=accountId;
            this.isNeedUi=isNeedUi;
        }
        @Override
        public void run() {
            // If an exception is thrown before any branch sets fields, the callback receives this
            // object as constructed.
            AsoBindRes res=new AsoBindRes();
            try {
                LoginParam param=new LoginParam();
                param.accountId=accountId;
                // When no stored account matches, param carries only accountId, and deviceTokenKey
                // and havanaId keep their LoginParam defaults.
                HistoryAccount account= SecurityGuardManagerWraper.matchByAccountId(accountId);
                if (account!=null){
                    param.deviceTokenKey=account.tokenKey;
                    param.havanaId=account.userId;
                }
                asoBindRes= asoBind(accountId, param);
                if(asoBindRes==null){
                    res.success = false;
                    res.msg = "免登失败";
                }else{
                    String actionType = asoBindRes.actionType;
                    try {
                        // The action type is checked before the codes, so a SUCCESS response never
                        // opens a page whatever its code.
                        if ("SUCCESS".equals(actionType)) {
                            res.success = true;
                            res.msg = "绑定成功";
                            // When there is no data, the result is reported as a failure with no
                            // session or tokens.
                            if(asoBindRes.returnValue!=null){
                                // The returnValue is cast to BindASORes and its data string is
                                // parsed as JSON; on a JSONException the inner catch only logs, so
                                // res keeps the values set just above.
                                data= JSON.parseObject(((BindASORes)asoBindRes.returnValue).data,AliUserResponseData.class);
                            }
                            if(data!=null){
                                res.sid=data.sid;
                                res.havanaSsoToken=data.havanaSsoToken;
                                res.autoLoginToken=data.autoLoginToken;
                            }else{
                                res.success = false;
                                res.msg = "绑定失败";
                            }
                        }else if(HAS_BOUND==asoBindRes.code&&isNeedUi){
                            if(asoBindRes.returnValue!=null){
                                openBindPage(context, false, accountId, ((BindASORes)asoBindRes.returnValue).taobaoNick,bindCallback);
                            }else{
                                openBindPage(context, true, accountId, null,bindCallback);
                            }
                            res.success = false;
                            res.msg = "绑定的账号，弹出页面";
                            res.code = HAS_BOUND;
                        }else if(HAS_NOT_BIND==asoBindRes.code&&isNeedUi){
                            // An account with no binding always opens the page in bind mode with
                            // no nick.
                            openBindPage(context, true, accountId, null,bindCallback);
                            res.success = false;
                            res.msg = "没有绑定的账号，弹出页面";
                            res.code = HAS_BOUND;
                        }else{
                            res.success = false;
                            res.msg = "绑定失败";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                SDKExceptionHelper.getInstance().rpcExceptionHandler(e);
            }
            // Runs on the executor thread, not the caller's, so a callback that touches Android UI
            // must post back to the main thread itself.
            bindCallback.result(res);
        }
    }

    /**
     * The default cached thread pool creates threads on demand, so concurrent bind calls do not
     * wait for each other.
     */
    public static class BackgroundExecutor {
        private static Executor executor = Executors.newCachedThreadPool();
        public static void execute(Runnable runnable) {
            executor.execute(runnable);
        }
        /**
         * Affects only later submissions; an executor that runs the task inside execute() would
         * make aso run on the caller's thread.
         */
        public static void setExecutor(Executor executor) {
            BackgroundExecutor.executor = executor;
        }
    }

    /**
     * 调用免登绑定接口
     * @param accountId
     * @param param
     * @return
     */
    private MtopMloginServiceTryBindLoginResponseData asoBind(String accountId,LoginParam param){
        // Delegates to the UserLoginServiceImpl singleton, passing the account id both directly
        // and inside param.
        return UserLoginServiceImpl.getInstance().asoTryBind(accountId,param);
    }

    /**
     * 弹出页面选择绑定
     * @param context
     */
    private void openBindPage(Context context,Boolean isNeedBind ,String accountId,String taobaoNick,CustomCallback<AsoBindRes> callback) {
        Intent intent;
        try {
            intent = new Intent(context, BindActivity.class);
            // 从非activity启动要加FLAG_ACTIVITY_NEW_TASK
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // In the callers above, taobaoNick is null whenever isNeedBind is true.
            intent.putExtra("aliusersdk_isNeedBind", isNeedBind);
            intent.putExtra("aliusersdk_accountId", accountId);
            intent.putExtra("aliusersdk_taobaoNick", taobaoNick);
            // Started from the background thread; a failure here is only logged, so the callback
            // still reports the page-opening message.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
