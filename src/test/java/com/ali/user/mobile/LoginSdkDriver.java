package com.ali.user.mobile;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taobao.login4android.Login;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the login SDK's tests. */
public final class LoginSdkDriver {

    private LoginSdkDriver() {
    }

    /**
     * Sets the login SDK up as the app's SplashActivity does, with the app's key in the security
     * box (the SDK's screens report it with their events).
     */
    public static void initLoginSdk() {
        System.setProperty("securityguard.appkey.0", "login-sdk-test-key");
        DefaultTaobaoAppProvider provider = new DefaultTaobaoAppProvider();
        provider.setAlipayLogin(false);
        provider.setIsTaobaoApp(false);
        Login.init(RuntimeEnvironment.getApplication(), "ttid", "1.0", LoginEnvType.ONLINE, null, provider);
    }

    /** Signs out and takes the app key out of the security box again. */
    public static void reset() {
        Login.logout();
        System.clearProperty("securityguard.appkey.0");
    }

    /** The platform web view of the web container view that a screen put into this layout. */
    public static WebView platformWebView(View container) {
        View view = container;
        while (!(view instanceof WebView)) {
            view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        }
        return (WebView) view;
    }
}
