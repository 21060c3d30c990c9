// Stand-in for the login SDK's Alipay-account login fragment. The sign-in service stand-in knows
// only Taobao accounts, so this fragment adds nothing to the base but its account kind.
package com.ali.user.mobile.login.ui;

import com.ali.user.mobile.login.LoginType;

public class AlipayUserLoginFragment extends AliUserLoginFragment {

    @Override
    public LoginType getLoginType() {
        return LoginType.ALIPAY_ACCOUNT;
    }
}
