/*
 * Splits the bind into three steps: showing progress, a blocking bindingAccount call and handling
 * the result. The generated subclass runs the call on a background executor and posts the result
 * to the main thread. Success sets RESULT_OK and finishes the activity; an unsuccessful response
 * only hides the progress.
 */
package com.ali.user.mobile.account.bind;

import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.utils.SDKExceptionHelper;
import com.alipay.aliusergw.biz.shared.processer.bind.AccountBindRes;
import com.googlecode.androidannotations.annotations.EActivity;

@EActivity
public class AlipayAccountBindActivity extends AccountBindActivity {

    void bindAccountInBackground(){
        try {
            AccountBindRes bindRes = mUserLoginService.bindingAccount(mAccountInput.getText().toString(), mPasswordInput.getText().toString());
            afterBindAccount(bindRes);
        } catch (RpcException e) {
            // afterBindAccount is not reached on this path, so the progress is hidden here before
            // the error is handled.
            dismissProgress();
            SDKExceptionHelper.getInstance().rpcExceptionHandler(e);
        }
    }

    void afterBindAccount(AccountBindRes bindRes){
        dismissProgress();
        if(bindRes != null && bindRes.success){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void bindAccount() {
        showProgress("");
        bindAccountInBackground();
    }
}
