// Stand-in for the login SDK's sign-in service interface: binding another account to the
// signed-in one.
package com.ali.user.mobile.login.service;

import com.alipay.aliusergw.biz.shared.processer.bind.AccountBindRes;

public interface UserLoginService {

    AccountBindRes bindingAccount(String account, String password);
}
