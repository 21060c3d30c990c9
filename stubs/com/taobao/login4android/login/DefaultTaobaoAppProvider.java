// Stand-in for the login SDK's default data provider for an app: the settings the app passes in
// (Alipay sign-in offered or not, running inside the Taobao app or not).
package com.taobao.login4android.login;

import com.ali.user.mobile.app.login.dataprovider.TaobaoAppProvider;

public class DefaultTaobaoAppProvider extends TaobaoAppProvider {

    public void setAlipayLogin(boolean alipayLogin) {
        this.alipayLogin = alipayLogin;
    }

    public void setIsTaobaoApp(boolean isTaobaoApp) {
        this.taobaoApp = isTaobaoApp;
    }
}
