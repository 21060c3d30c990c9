// Stand-in for the login SDK's sign-in flow behind the login fragment: it sends the account and
// password to the sign-in service (UserLoginServiceImpl) off the main thread. On success it keeps
// the account in the login history, hands the session to Login (which announces it), has
// LoginBizNotifier announce the finished login (step "postFinish", with the result) and closes the
// login screen; otherwise LoginBizNotifier announces the failure ("failFinish") and the screen
// shows the service's message. The app adds no business of its own to a login (no OnLoginCaller
// of its own), so each stage is announced at once.
package com.ali.user.mobile.login.biz;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ali.user.mobile.common.api.LoginBizNotifier;
import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.login.AbsNotifyFinishCaller;
import com.ali.user.mobile.login.OnLoginCaller;
import com.ali.user.mobile.login.data.SecurityGuardManagerWraper;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.login.service.impl.UserLoginServiceImpl;
import com.ali.user.mobile.login.ui.AliUserLoginFragment;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.common.api.AliUserBind.BackgroundExecutor;
import com.ali.user.mobile.utils.MainThreadExecutor;
import com.alipay.aliusergw.biz.shared.processer.login.UnifyLoginRes;
import com.taobao.login4android.Login;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBusiness {
    private static final String TAG = "login.LoginBusiness";

    /** A login with no business of the app's own: each stage finishes at once. */
    private static final OnLoginCaller LOGIN_CALLER = new OnLoginCaller() {
        @Override
        public void filterLogin(UnifyLoginRes res, AbsNotifyFinishCaller caller) {
            caller.notifyPacelable(null);
        }

        @Override
        public void postFinishLogin(UnifyLoginRes res, AbsNotifyFinishCaller caller) {
            caller.notifyPacelable(null);
        }

        @Override
        public void failLogin(AbsNotifyFinishCaller caller) {
            caller.notifyPacelable(null);
        }

        @Override
        public void cancelLogin(AbsNotifyFinishCaller caller) {
            caller.notifyPacelable(null);
        }
    };

    private final Activity mActivity;
    private final Fragment mFragment;

    /** The screen was opened right after registering an account. */
    public boolean isFromRegist;
    /** The account just registered. */
    public String registAccount;
    public boolean utFromRegist;

    public LoginBusiness(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public void login(final LoginParam param) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UnifyLoginRes res = null;
                JSONObject session = null;
                String error = null;
                try {
                    res = UserLoginServiceImpl.getInstance().unifyLogin(param);
                    session = new JSONObject(res.data);
                    HistoryAccount account = new HistoryAccount();
                    account.userInputName = param.loginAccount;
                    account.loginType = param.loginType;
                    account.userId = session.optLong("userId");
                    account.nick = session.optString("nick");
                    SecurityGuardManagerWraper.putLoginHistory(account);
                } catch (RpcException e) {
                    error = e.getMsg();
                } catch (JSONException e) {
                    AliUserLog.e(TAG, "bad session data", e);
                    error = e.getMessage();
                }
                final UnifyLoginRes result = res;
                final JSONObject resultSession = session;
                final String resultError = error;
                MainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (resultError == null) {
                            onLoginSuccess(result, resultSession);
                        } else {
                            onLoginFail(resultError);
                        }
                    }
                });
            }
        });
    }

    private void onLoginSuccess(UnifyLoginRes res, JSONObject session) {
        Login.onLoginSuccess(session.optString("userId"), session.optString("nick"),
                session.optString("sid"), session.optString("ecode"));
        new LoginBizNotifier(mActivity.getApplicationContext(), LOGIN_CALLER).postNotify(res);
        mActivity.finish();
    }

    private void onLoginFail(String message) {
        new LoginBizNotifier(mActivity.getApplicationContext(), LOGIN_CALLER).failNotify();
        if (mFragment instanceof AliUserLoginFragment && mFragment.isAdded()) {
            ((AliUserLoginFragment) mFragment).alert("", message, "确定", null, null, null);
        }
    }

    /** Password recovery is a page of the sign-in server, which the stand-in does not have. */
    public void toForgetPassword(Activity activity, String account) {
        Toast.makeText(activity, "暂不支持找回密码", Toast.LENGTH_SHORT).show();
    }
}
