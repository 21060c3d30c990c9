// Stand-in for the login SDK's entry point. It keeps the signed-in session (user id, nick, sid,
// ecode) in the app's SharedPreferences, so it outlives a restart, and sends the login broadcasts
// (LoginBroadcastHelper). The sign-in itself is done by the login screen (UserLoginActivity and
// its fragment) against the sign-in service stand-in (UserLoginServiceImpl). The SDK's notices of
// a login's stages (LoginBizNotifier's local broadcasts "com.ali.user.login.biz.NOTIFYLOGIN") are
// handed on to the app's own receivers of that action, as broadcasts limited to the app.
package com.taobao.login4android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.login.ui.UserLoginActivity_;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;

public class Login {
    private static final String PREFS = "login4android_session";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_NICK = "nick";
    private static final String KEY_SID = "sid";
    private static final String KEY_ECODE = "ecode";
    private static final String ACTION_BIZ_NOTIFY = "com.ali.user.login.biz.NOTIFYLOGIN";

    /** Hands the SDK's local login-stage notices on to the app's receivers. */
    private static BroadcastReceiver sBizNotifyRelay;

    /**
     * Sets up the SDK for the app: the provider becomes the SDK's data provider and learns the
     * ttid, version and environment. The fifth argument is unused by the stand-in (the app passes
     * null).
     */
    public static void init(Context context, String ttid, String version, LoginEnvType envType,
                            Object reserved, DefaultTaobaoAppProvider appProvider) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appProvider.init(appContext, ttid, version, envType == null ? LoginEnvType.ONLINE.getSdkEnvType() : envType.getSdkEnvType());
        DataProviderFactory.setDataProvider(appContext, appProvider);

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(appContext);
        if (sBizNotifyRelay != null) {
            broadcasts.unregisterReceiver(sBizNotifyRelay);
        }
        sBizNotifyRelay = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Context app = DataProviderFactory.getApplicationContext();
                Intent notice = new Intent(intent);
                notice.setPackage(app.getPackageName());
                app.sendBroadcast(notice);
            }
        };
        broadcasts.registerReceiver(sBizNotifyRelay, new IntentFilter(ACTION_BIZ_NOTIFY));
    }

    /**
     * Auto login. A valid session is reported as a success. Without one, showUI opens the SDK's
     * login screen and otherwise the attempt is reported as failed.
     */
    public static void login(boolean showUI) {
        Context context = DataProviderFactory.getApplicationContext();
        if (context == null) {
            return;
        }
        if (checkSessionValid()) {
            LoginBroadcastHelper.sendLoginBroadcast(context, LoginAction.NOTIFY_LOGIN_SUCCESS);
        } else if (showUI) {
            UserLoginActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        } else {
            LoginBroadcastHelper.sendLoginBroadcast(context, LoginAction.NOTIFY_LOGIN_FAILED);
        }
    }

    /** Keeps the session the sign-in service gave and announces the login. */
    public static void onLoginSuccess(String userId, String nick, String sid, String ecode) {
        Context context = DataProviderFactory.getApplicationContext();
        if (context == null) {
            return;
        }
        prefs(context).edit()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_NICK, nick)
                .putString(KEY_SID, sid)
                .putString(KEY_ECODE, ecode)
                .commit();
        LoginBroadcastHelper.sendLoginBroadcast(context, LoginAction.NOTIFY_LOGIN_SUCCESS);
    }

    /** Drops the session; a logout that ends a session is announced. */
    public static void logout() {
        Context context = DataProviderFactory.getApplicationContext();
        if (context == null) {
            return;
        }
        boolean hadSession = checkSessionValid();
        prefs(context).edit().clear().commit();
        if (hadSession) {
            LoginBroadcastHelper.sendLoginBroadcast(context, LoginAction.NOTIFY_LOGOUT);
        }
    }

    public static boolean checkSessionValid() {
        return !TextUtils.isEmpty(getSid()) && !TextUtils.isEmpty(getUserId());
    }

    public static String getUserId() {
        return get(KEY_USER_ID);
    }

    public static String getNick() {
        return get(KEY_NICK);
    }

    public static String getSid() {
        return get(KEY_SID);
    }

    public static String getEcode() {
        return get(KEY_ECODE);
    }

    private static String get(String key) {
        Context context = DataProviderFactory.getApplicationContext();
        if (context == null) {
            return null;
        }
        return prefs(context).getString(key, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
