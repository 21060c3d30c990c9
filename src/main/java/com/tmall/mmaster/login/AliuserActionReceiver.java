/*
 * Reacts to user-center login broadcasts by starting the IM login once the login flow reports its
 * final step. Only an intent with action com.ali.user.login.biz.NOTIFYLOGIN, currentStep extra
 * "postFinish" and a serialized "loginRes" whose data is non-null leads to WangXinLogin.login. Any
 * other broadcast is logged and ignored.
 */
package com.tmall.mmaster.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ali.user.mobile.log.AliUserLog;
import com.alipay.aliusergw.biz.shared.processer.login.UnifyLoginRes;

public class AliuserActionReceiver extends BroadcastReceiver {
    public AliuserActionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }

        String action = intent.getAction();
        AliUserLog.v("AliuserActionReceiver", "onReceive| action : " + action);


        //通过currentStep可以确定广播所处的登录步骤
        String currentStep = intent.getStringExtra("currentStep");
        //User Center登录成功的广播
        if(action.equals("com.ali.user.login.biz.NOTIFYLOGIN")&&"postFinish".equals(currentStep)){
            UnifyLoginRes res = (UnifyLoginRes) intent.getSerializableExtra("loginRes");
            // Repeated success broadcasts reach WangXinLogin.login again, where its loggedIn and
            // loginInProgress checks make the extra calls return early.
            if(res!= null && res.data!=null){
                WangXinLogin.login(context);
            }
        }

    }
}
