// Stand-in for the login SDK's secure store of the login history. The stand-in keeps the history
// in the app's SharedPreferences as JSON (the fastjson stand-in's bean mapping).
package com.ali.user.mobile.login.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.LoginHistory;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.ArrayList;
import java.util.List;

public class SecurityGuardManagerWraper {
    private static final String PREFS = "aliuser_login_history";
    private static final String KEY = "history";

    public static synchronized LoginHistory getLoginHistory() {
        String json = prefs() == null ? null : prefs().getString(KEY, null);
        if (TextUtils.isEmpty(json)) {
            return new LoginHistory();
        }
        try {
            return JSON.parseObject(json, LoginHistory.class);
        } catch (JSONException e) {
            // unreadable history counts as none
            return new LoginHistory();
        }
    }

    public static List<HistoryAccount> getHistoryAccounts() {
        return getLoginHistory().accountHistory;
    }

    /** The history entry with this account name, or null. */
    public static HistoryAccount matchHistoryAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        for (HistoryAccount item : getHistoryAccounts()) {
            if (account.equals(item.userInputName)) {
                return item;
            }
        }
        return null;
    }

    /** The history entry of the app account (accountId is its user id), or null. */
    public static HistoryAccount matchByAccountId(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            return null;
        }
        for (HistoryAccount item : getHistoryAccounts()) {
            if (accountId.equals(String.valueOf(item.userId))) {
                return item;
            }
        }
        return null;
    }

    /**
     * The risk data sent with a register request. The security SDK that collects and signs it is
     * not present, so there is none.
     */
    public static String buildWSecurityData() {
        return null;
    }

    // Input behaviour of the login pages (keys, focus, clicks) that the security SDK records for
    // its risk data; the stand-in records nothing.

    public static void initPage(String page) {
    }

    public static void onKeyDown(EditText view, String page, String control) {
    }

    public static void onKeyPwdDown(EditText view, String page, String control) {
    }

    public static void onFocusChange(View view, String page, String control) {
    }

    public static void onControlClick(String page, String control) {
    }

    /** Adds the account (or refreshes its entry) and makes it the one used last. */
    public static synchronized void putLoginHistory(HistoryAccount account) {
        LoginHistory history = getLoginHistory();
        removeByName(history.accountHistory, account.userInputName);
        history.accountHistory.add(account);
        history.index = history.accountHistory.size() - 1;
        save(history);
    }

    public static synchronized void removeHistoryAccount(HistoryAccount account) {
        if (account == null) {
            return;
        }
        LoginHistory history = getLoginHistory();
        removeByName(history.accountHistory, account.userInputName);
        if (history.index >= history.accountHistory.size()) {
            history.index = history.accountHistory.size() - 1;
        }
        save(history);
    }

    private static void removeByName(List<HistoryAccount> accounts, String name) {
        for (HistoryAccount item : new ArrayList<HistoryAccount>(accounts)) {
            if (TextUtils.equals(item.userInputName, name)) {
                accounts.remove(item);
            }
        }
    }

    private static void save(LoginHistory history) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY, JSON.toJSONString(history)).commit();
        }
    }

    private static SharedPreferences prefs() {
        Context context = DataProviderFactory.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
