// Stand-in for the login SDK's secure store of the login history. The stand-in keeps the history
// in the app's SharedPreferences as JSON.
package com.ali.user.mobile.login.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.LoginHistory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SecurityGuardManagerWraper {
    private static final String PREFS = "aliuser_login_history";
    private static final String KEY = "history";

    public static synchronized LoginHistory getLoginHistory() {
        LoginHistory history = new LoginHistory();
        String json = prefs() == null ? null : prefs().getString(KEY, null);
        if (TextUtils.isEmpty(json)) {
            return history;
        }
        try {
            JSONObject object = new JSONObject(json);
            history.index = object.optInt("index");
            JSONArray accounts = object.optJSONArray("accounts");
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                JSONObject item = accounts.getJSONObject(i);
                HistoryAccount account = new HistoryAccount();
                account.userInputName = item.optString("userInputName", null);
                account.alipayHid = item.optLong("alipayHid");
                account.loginType = item.optString("loginType", null);
                account.userId = item.optLong("userId");
                account.nick = item.optString("nick", null);
                account.tokenKey = item.optString("tokenKey", null);
                history.accountHistory.add(account);
            }
        } catch (JSONException e) {
            // unreadable history counts as none
        }
        return history;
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
        if (prefs == null) {
            return;
        }
        try {
            JSONArray accounts = new JSONArray();
            for (HistoryAccount item : history.accountHistory) {
                JSONObject object = new JSONObject();
                object.put("userInputName", item.userInputName);
                object.put("alipayHid", item.alipayHid);
                object.put("loginType", item.loginType);
                object.put("userId", item.userId);
                object.put("nick", item.nick);
                object.put("tokenKey", item.tokenKey);
                accounts.put(object);
            }
            JSONObject object = new JSONObject();
            object.put("index", history.index);
            object.put("accounts", accounts);
            prefs.edit().putString(KEY, object.toString()).commit();
        } catch (JSONException e) {
            // nothing stored
        }
    }

    private static SharedPreferences prefs() {
        Context context = DataProviderFactory.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
