// Stand-in for the login SDK's provider of Taobao-account settings.
package com.ali.user.mobile.app.login.dataprovider;

import com.ali.user.mobile.app.dataprovider.DataProvider;

public class TaobaoAppProvider extends DataProvider {
    protected boolean alipayLogin = true;

    /** Password recovery is offered (not degraded). */
    public boolean isFindPWDDegrade() {
        return false;
    }

    /** Whether the login screen offers switching to an Alipay account. */
    public boolean needAlipayLogin() {
        return alipayLogin;
    }
}
