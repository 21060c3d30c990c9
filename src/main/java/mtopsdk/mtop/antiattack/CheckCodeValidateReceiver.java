/*
 * Listens for the check-code validation broadcast and hands the CheckCodeDO carried in its extras
 * to the listener held in MtopProxyBase. The unpacking runs on the SDK thread pool, so onReceive
 * returns quickly.
 */
package mtopsdk.mtop.antiattack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.MtopProxyBase;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

/**
 * checkcode验证广播监听类
 * 广播的Action的名字是:mtopsdk.mtop.antiattack.checkcode.validate.broadcast_action
 * 
 * 广播内容的解析执行在工作线程ThreadPool里面
 */
public class CheckCodeValidateReceiver extends BroadcastReceiver {
    private static final String TAG             = "mtopsdk.CheckCodeValidateReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent != null){
            String actionName = intent.getAction();

            // The action is matched case-insensitively against the fixed name; any other action is
            // ignored.
            if(!StringUtils.isBlank(actionName) && "mtopsdk.mtop.antiattack.checkcode.validate.broadcast_action".equalsIgnoreCase(actionName)){
                TBSdkLog.i(TAG, "[onReceive]received AntiAttack CheckCode Validate broadcast. actionName="+actionName);
                parseBroadCast(intent);
            }
        }
    }

    private void parseBroadCast(final Intent intent) {
        MtopSDKThreadPoolExecutorFactory.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    // The extra lookup and cast run inside the try, so a missing or wrongly typed
                    // extra is logged rather than thrown.
                    CheckCodeDO checkCodeDO = (CheckCodeDO) intent.getSerializableExtra("checkcode");
                    
                    // The listener is read from a static field when the task runs; if none is set,
                    // or the object is invalid, the broadcast is dropped without a log.
                    if(checkCodeDO != null && checkCodeDO.isValid() && MtopProxyBase.checkCodeValidateListener != null){
                        MtopProxyBase.checkCodeValidateListener.doValidate(checkCodeDO);
                    }
                    
                } catch (Throwable e) {
                    TBSdkLog.e(TAG, "[parseBroadCast]call CheckCodeValidateListener error ---" + e);
                }
            }
        });
    }
}
