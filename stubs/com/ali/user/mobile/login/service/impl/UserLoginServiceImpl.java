// Stand-in for the sign-in service (the sign-in server behind the login SDK). Its accounts are the
// gateway server stand-in's "accounts" (which a register adds to): each account and password is
// checked there (mtop.aliuser.login.checkAccount; blocking). A successful sign-in gets a new
// random sid and ecode; a refused sign-in or bind throws RpcException with the server's code and
// message. Signing in as the account bound to an app account hands on the signed-in session
// (Login), if any.
package com.ali.user.mobile.login.service.impl;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.login.service.UserLoginService;
import com.ali.user.mobile.rpc.bind.BindASORes;
import com.ali.user.mobile.rpc.bind.MtopMloginServiceTryBindLoginResponseData;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.alipay.aliusergw.biz.shared.processer.bind.AccountBindRes;
import com.alipay.aliusergw.biz.shared.processer.login.UnifyLoginRes;
import com.taobao.login4android.Login;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

public class UserLoginServiceImpl implements UserLoginService {
    /** The code of a call the server did not answer (the login SDK's network error). */
    private static final int NO_ANSWER = 7;
    /** AliUserBind's code for an app account that no Taobao account is bound to. */
    private static final int HAS_NOT_BIND = 13034;

    private static final UserLoginServiceImpl INSTANCE = new UserLoginServiceImpl();

    public static UserLoginServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The gateway's check of an account and its password. */
    public static class CheckAccountRequest implements IMTOPDataObject {
        public String API_NAME = "mtop.aliuser.login.checkAccount";
        public String VERSION = "1.0";
        public boolean NEED_ECODE = false;
        public boolean NEED_SESSION = false;

        public String loginAccount;
        public String loginPassword;
    }

    /** On success the result's data is the session: {"userId","nick","sid","ecode"} as JSON. */
    public UnifyLoginRes unifyLogin(LoginParam param) throws RpcException {
        JSONObject session = checkAccount(param.loginAccount, param.loginPassword);
        try {
            session.put("sid", UUID.randomUUID().toString().replace("-", ""));
            session.put("ecode", UUID.randomUUID().toString().replace("-", ""));
        } catch (JSONException e) {
            throw new RpcException(NO_ANSWER, e.getMessage());
        }
        UnifyLoginRes res = new UnifyLoginRes();
        res.data = session.toString();
        return res;
    }

    /** Succeeds when the server accepts the account and password. */
    @Override
    public AccountBindRes bindingAccount(String account, String password) {
        checkAccount(account, password);
        AccountBindRes res = new AccountBindRes();
        res.success = true;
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

    /** The account's {"userId","nick"}; RpcException with the server's code and message if refused. */
    private static JSONObject checkAccount(String account, String password) {
        CheckAccountRequest request = new CheckAccountRequest();
        request.loginAccount = account;
        request.loginPassword = password;
        MtopResponse response = Mtop.instance(DataProviderFactory.getApplicationContext())
                .build(request, DataProviderFactory.getDataProvider().getTTID()).syncRequest();
        JSONObject data = response.getDataJsonObject();
        if (!response.isApiSuccess()) {
            throw data != null && data.has("code") ? new RpcException(data.optInt("code"), data.optString("message"))
                    : new RpcException(NO_ANSWER, response.getRetMsg());
        }
        return data;
    }
}
