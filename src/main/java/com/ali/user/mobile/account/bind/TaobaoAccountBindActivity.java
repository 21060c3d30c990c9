/*
 * Binds an account by calling bindingAccount directly inside bindAccount, with no progress
 * indicator and no change of thread, on the thread that runs onClick. Success sets RESULT_OK and
 * finishes the activity.
 */
package com.ali.user.mobile.account.bind;

import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.utils.SDKExceptionHelper;
import com.alipay.aliusergw.biz.shared.processer.bind.AccountBindRes;
import com.googlecode.androidannotations.annotations.EActivity;

@EActivity
public class TaobaoAccountBindActivity extends AccountBindActivity {
    @Override
    protected void bindAccount() {
        try {
            AccountBindRes bindRes = mUserLoginService.bindingAccount(mAccountInput.getText().toString(), mPasswordInput.getText().toString());
            // A null or unsuccessful response leaves the form open without a message; only an
            // RpcException reaches SDKExceptionHelper.
            if (bindRes != null && bindRes.success) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (RpcException e) {
            SDKExceptionHelper.getInstance().rpcExceptionHandler(e);
        }
    }
}
