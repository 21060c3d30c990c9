/*
 * Keeps the push alias and the WangXinLogin session in step with the account's login state, driven
 * by login broadcasts. On either login-success action it may bind the push alias to the current
 * user id, then starts the WangXinLogin login. On logout it removes the alias and logs
 * WangXinLogin out. Every other action is ignored, and any exception, including one thrown while
 * reading the action, is printed and swallowed inside onReceive.
 */
package com.tmall.mmaster.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ali.user.mobile.log.AliUserLog;
import com.taobao.agoo.TaobaoRegister;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.thread.LoginThreadHelper;
import com.tmall.mmaster.login.WangXinLogin;

public class TaobaoAccountBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                AliUserLog.v("DemoBroadcastReceiver", "Process="
                        + LoginThreadHelper.getCurProcessName(context)
                        + ", onReceive| action : " + action);
                // valueOf maps the action string to the enum constant by name. An unknown action
                // throws IllegalArgumentException and a null action throws NullPointerException.
                // Both land in the catch below, so unrelated broadcasts end here.
                LoginAction loginAction = LoginAction.valueOf(action);
                if (loginAction != null) {
                    switch (loginAction) {
                        // Both success actions share one branch by falling through.
                        case NOTIFY_LOGIN_SUCCESS:
                        case NOTIFY_LOGINBYKEY_SUCCESS:
                            // Binding the alias to the user id is gated on AppState.aliasEnabled,
                            // while the WangXinLogin login below runs either way.
                            if (AppState.aliasEnabled) {
                                Log.d("TaobaoIntentService", "login"
                                        + Login.getUserId());
                                TaobaoRegister.setAlias(MasterApplication.application, Login.getUserId());
                            }
                            // 呼叫阿里旺旺登录
                            WangXinLogin.login(context);
                            break;
                        case NOTIFY_LOGOUT:
                            // Logout removes the alias without checking AppState.aliasEnabled,
                            // then ends the WangXinLogin session.
                            TaobaoRegister.removeAlias(MasterApplication.application);
                            WangXinLogin.logout();
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
