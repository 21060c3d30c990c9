// Stand-in for the sign-in service (the sign-in server behind the login SDK); no network. It
// checks an account and password against the "accounts" list of the JSON data file named by the
// system property "mtop.data" (the gateway server stand-in's data file), each entry
// {"account": ..., "password": ..., "userId": ..., "nick": ...}. Without that file no account is
// accepted. A successful sign-in gets a new random sid and ecode; a failed one throws
// RpcException with the server's message. Binding an account checks it the same way; signing in
// as the account bound to an app account hands on the signed-in session (Login), if any.
package com.ali.user.mobile.login.service.impl;

import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.login.service.UserLoginService;
import com.ali.user.mobile.rpc.bind.BindASORes;
import com.ali.user.mobile.rpc.bind.MtopMloginServiceTryBindLoginResponseData;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.alipay.aliusergw.biz.shared.processer.bind.AccountBindRes;
import com.alipay.aliusergw.biz.shared.processer.login.UnifyLoginRes;
import com.taobao.login4android.Login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class UserLoginServiceImpl implements UserLoginService {
    private static final int ACCOUNT_OR_PASSWORD_WRONG = 1;
    /** AliUserBind's code for an app account that no Taobao account is bound to. */
    private static final int HAS_NOT_BIND = 13034;

    private static final UserLoginServiceImpl INSTANCE = new UserLoginServiceImpl();

    public static UserLoginServiceImpl getInstance() {
        return INSTANCE;
    }

    /** On success the result's data is the session: {"userId","nick","sid","ecode"} as JSON. */
    public UnifyLoginRes unifyLogin(LoginParam param) throws RpcException {
        JSONObject account = findAccount(param.loginAccount);
        if (account == null || param.loginPassword == null
                || !param.loginPassword.equals(account.optString("password", null))) {
            throw new RpcException(ACCOUNT_OR_PASSWORD_WRONG, "账户名或登录密码不正确");
        }
        try {
            JSONObject data = new JSONObject();
            data.put("userId", account.optString("userId"));
            data.put("nick", account.optString("nick", param.loginAccount));
            data.put("sid", UUID.randomUUID().toString().replace("-", ""));
            data.put("ecode", UUID.randomUUID().toString().replace("-", ""));
            UnifyLoginRes res = new UnifyLoginRes();
            res.data = data.toString();
            return res;
        } catch (JSONException e) {
            throw new RpcException(ACCOUNT_OR_PASSWORD_WRONG, e.getMessage());
        }
    }

    /** Succeeds when the account and password are those of an account in the data file. */
    @Override
    public AccountBindRes bindingAccount(String account, String password) {
        JSONObject entry = findAccount(account);
        AccountBindRes res = new AccountBindRes();
        res.success = entry != null && password != null && password.equals(entry.optString("password", null));
        return res;
    }

    /**
     * Signs in as the Taobao account bound to the app account: the signed-in session when there is
     * one, otherwise "not bound".
     */
    public MtopMloginServiceTryBindLoginResponseData asoTryBind(String accountId, LoginParam param) {
        MtopMloginServiceTryBindLoginResponseData data = new MtopMloginServiceTryBindLoginResponseData();
        if (!Login.checkSessionValid()) {
            data.actionType = "FAIL";
            data.code = HAS_NOT_BIND;
            return data;
        }
        try {
            JSONObject session = new JSONObject();
            session.put("sid", Login.getSid());
            data.actionType = "SUCCESS";
            data.returnValue = new BindASORes();
            data.returnValue.data = session.toString();
            data.returnValue.taobaoNick = Login.getNick();
        } catch (JSONException e) {
            data.actionType = "FAIL";
        }
        return data;
    }

    private JSONObject findAccount(String name) {
        String path = System.getProperty("mtop.data");
        if (name == null || path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            JSONArray accounts = new JSONObject(read(path)).optJSONArray("accounts");
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                if (name.equals(account.optString("account", null))) {
                    return account;
                }
            }
        } catch (IOException | JSONException e) {
            // an unreadable file holds no accounts
        }
        return null;
    }

    private static String read(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
