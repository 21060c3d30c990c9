// Stand-in for the IM SDK's sign-in service and the IM server behind it: a non-empty user id and
// password sign in, anything else fails. Answers at once, no network.
package com.alibaba.mobileim.login;

import android.text.TextUtils;

import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;

public class LoginService {
    /** Error code given to onError when the user id or password is empty. */
    private static final int ERROR_EMPTY_ACCOUNT = 1;

    private String loginUserId;

    public void login(YWLoginParam param, IWxCallback callback) {
        if (TextUtils.isEmpty(param.getUserId()) || TextUtils.isEmpty(param.getPassword())) {
            callback.onError(ERROR_EMPTY_ACCOUNT, "empty user id or password");
            return;
        }
        loginUserId = param.getUserId();
        callback.onSuccess();
    }

    public void logout(IWxCallback callback) {
        loginUserId = null;
        callback.onSuccess();
    }

    /** The signed-in user id, null when signed out. */
    public String getLoginUserId() {
        return loginUserId;
    }
}
