// Stand-in for the login SDK's hook of the app's business into a login: each stage's result goes
// to it, and it tells the SDK through the given caller when it has finished its part.
package com.ali.user.mobile.login;

import com.alipay.aliusergw.biz.shared.processer.login.UnifyLoginRes;

public interface OnLoginCaller {

    void filterLogin(UnifyLoginRes res, AbsNotifyFinishCaller caller);

    void postFinishLogin(UnifyLoginRes res, AbsNotifyFinishCaller caller);

    void failLogin(AbsNotifyFinishCaller caller);

    void cancelLogin(AbsNotifyFinishCaller caller);
}
