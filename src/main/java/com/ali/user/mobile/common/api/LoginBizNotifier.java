/*
 * Turns each login stage into an in-app broadcast. Each notify method first hands control to the
 * matching OnLoginCaller hook (filterLogin, postFinishLogin, failLogin or cancelLogin) and passes
 * it a callback. The Intent with action com.ali.user.login.biz.NOTIFYLOGIN is sent through
 * LocalBroadcastManager only when the caller invokes notifyPacelable, so a caller that never calls
 * back suppresses the broadcast. Receivers tell the stages apart by the currentStep extra:
 * preFinish, postFinish, failFinish or cancelFinish.
 */
package com.ali.user.mobile.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.login.AbsNotifyFinishCaller;
import com.ali.user.mobile.login.OnLoginCaller;
import com.alipay.aliusergw.biz.shared.processer.login.UnifyLoginRes;

public class LoginBizNotifier {
    private OnLoginCaller mLoginCaller;
    private Context mContext;
    /**
     * Obtained once in the constructor from the given context; broadcasts sent through it stay
     * inside this app's process.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    public LoginBizNotifier(Context context,
            OnLoginCaller loginCaller) {
    	this.mLoginCaller = loginCaller;
    	this.mContext = context;
    	this.mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }

    public void preNotify(final UnifyLoginRes unifyLoginRes) {
    	 //预登录到业务前置处理
        mLoginCaller.filterLogin(unifyLoginRes, new AbsNotifyFinishCaller() {
           @Override
           public void notifyPacelable(Parcelable bizRes) {
        	   Intent sendIntent = new Intent(
                       "com.ali.user.login.biz.NOTIFYLOGIN");
                sendIntent.putExtra("currentStep", "preFinish");
                sendIntent.putExtra("loginRes", unifyLoginRes);
                // Only the two success stages carry loginRes and bizRes; bizRes is whatever
                // Parcelable the caller hands back.
                sendIntent.putExtra("bizRes",  bizRes); 
                // sendResult is false when no receiver is registered for the action; that case is
                // only logged and never retried.
                boolean sendResult = mLocalBroadcastManager.sendBroadcast(sendIntent);
                AliUserLog.i("LoginBizNotifier", "send BIZ_NOTIFY_LOGIN:step=" + sendIntent.getStringExtra("currentStep") + ",sendResult=" + sendResult);
            }
        });
    }
    
    
    public void postNotify(final UnifyLoginRes unifyLoginRes) {
       mLoginCaller.postFinishLogin(unifyLoginRes, new AbsNotifyFinishCaller() {
          @Override
          public void notifyPacelable(Parcelable bizRes) {
        	   Intent sendIntent = new Intent(
                      "com.ali.user.login.biz.NOTIFYLOGIN");
               sendIntent.putExtra("currentStep", "postFinish");
               sendIntent.putExtra("loginRes", unifyLoginRes);
               sendIntent.putExtra("bizRes",  bizRes);
               boolean sendResult = mLocalBroadcastManager.sendBroadcast(sendIntent);
               AliUserLog.i("LoginBizNotifier", "send BIZ_NOTIFY_LOGIN:step=" + sendIntent.getStringExtra("currentStep") + ",sendResult=" + sendResult);
           }
       });
   }
    
    
   public void failNotify() {
      // The bizRes passed to this callback is not used, so failFinish receivers get only the
      // currentStep extra.
      mLoginCaller.failLogin(new AbsNotifyFinishCaller() {
         @Override
         public void notifyPacelable(Parcelable bizRes) {
        	 Intent sendIntent = new Intent(
                     "com.ali.user.login.biz.NOTIFYLOGIN");
              sendIntent.putExtra("currentStep", "failFinish");
              boolean sendResult = mLocalBroadcastManager.sendBroadcast(sendIntent);
              AliUserLog.i("LoginBizNotifier", "send BIZ_NOTIFY_LOGIN:step=" + sendIntent.getStringExtra("currentStep") + ",sendResult=" + sendResult);
          }
      });
  }
   
   
  public void cancelNotify() {
     // Same as the failure path: the caller decides when to call back, and the broadcast carries
     // only cancelFinish.
     mLoginCaller.cancelLogin(new AbsNotifyFinishCaller() {
        @Override
         public void notifyPacelable(Parcelable bizRes) {
       	    Intent sendIntent = new Intent(
                    "com.ali.user.login.biz.NOTIFYLOGIN");
            sendIntent.putExtra("currentStep", "cancelFinish");
            boolean sendResult = mLocalBroadcastManager.sendBroadcast(sendIntent);
            AliUserLog.i("LoginBizNotifier", "send BIZ_NOTIFY_LOGIN:step=" + sendIntent.getStringExtra("currentStep") + ",sendResult=" + sendResult);
         }
     });
}
    

}
