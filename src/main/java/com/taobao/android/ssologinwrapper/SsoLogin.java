/*
 * Publishes, reads and removes SSO tokens through SsoManager for two account types that
 * Authenticator resolves at construction, keeping at most one default-named account per type.
 * peekSsoInfo, shareSsoToken, logout and the nick lookup each first push the Whitelist signatures
 * into SsoManager, then find the default account by its fixed name, then read its stored user
 * data. These operations, and the public whitelist push, refuse to run on the main thread.
 * Registering a listener starts a background snapshot of both current nicks plus a broadcast
 * receiver that, on each account change, re-reads the nicks and reports login or logout
 * differences against that snapshot.
 */
package com.taobao.android.ssologinwrapper;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.android.sso.CalledFromWrongThreadException;
import com.taobao.android.sso.SsoManager;
import com.taobao.android.sso.SsoStatesChangedListener;
import com.taobao.android.sso.UserInfo;
import com.taobao.android.sso.internal.Authenticator;
import com.taobao.android.sso.internal.Whitelist;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SsoLogin {
    /**
     * Auth token type used everywhere: shareSsoToken writes tokens under it and getUserInfo peeks
     * with the same value.
     */
    public static final String TOKEN_TYPE = "alibaba:ssotoken";
    /**
     * Fixed account names: getDefaultAccount only recognises an account of a type whose name
     * equals that type's constant, and shareSsoToken creates new accounts under these names.
     */
    public static final String DEFAULT_TAOBAO_USERNAME = "\u6dd8\u5b9d\u4e3b\u8d26\u53f7";
    public static final String DEFAULT_ALIPAY_USERNAME = "\u652f\u4ed8\u5b9d\u4e3b\u8d26\u53f7";
    /**
     * Static, so it is shared by all instances: once any instance has registered a receiver,
     * regSsoStateListener on another instance starts no new fetcher or receiver until
     * unRegSsoStateListener clears this.
     */
    private static BroadcastReceiver mAccountChangedReceiver;
    /**
     * Sequence number of the latest account-change event; each broadcast increments it and only
     * the EventProcesser holding the current value delivers callbacks.
     */
    private int mToken = 0;
    /**
     * Once true, the private updateWhiteList skips further pushes for this instance.
     */
    private boolean mIsWhitelistUpdated = false;
    /**
     * Last known nicks per type, the baseline EventProcesser compares fresh results against and
     * then overwrites.
     */
    private String mTaobaoLoginNick;
    private String mAlipayLoginNick;
    private Context mApplicationContext;
    private SsoStatesChangedListener mListener;
    /**
     * Resolved once in the constructor; updateWhiteList and getDefaultAccount ask Authenticator
     * again instead of reading these fields.
     */
    private String TAOBAO_ACCOUNT;
    private String ALIPAY_ACCOUNT;

    protected String alipayAccountType(){
    	return ALIPAY_ACCOUNT;
    }
    
    protected String taobaoAccountType(){
    	return TAOBAO_ACCOUNT;
    }
    
    /**
     * Keeps the application context so the instance does not hold an Activity; shareSsoToken later
     * casts it to Application to read the app label.
     */
    protected SsoLogin(Context context) {
        this.mApplicationContext = context.getApplicationContext();
        this.ALIPAY_ACCOUNT = Authenticator.getAlipayAccountType(mApplicationContext);
        this.TAOBAO_ACCOUNT = Authenticator.getTaobaoAccountType(mApplicationContext);
    }

    /**
     * Builds one Signature per Whitelist entry and turns the Whitelist version string into epoch
     * milliseconds, then pushes both to SsoManager for each of the two types. The flag keeps only
     * the second push's answer. Every exception is printed and swallowed, so the declared
     * exceptions never reach callers; if the first push throws, the flag stays false and the next
     * call retries.
     */
    private void updateWhiteList() throws SsoManager.UnauthorizedAccessException, AuthenticatorException {
        try {
			if (!mIsWhitelistUpdated) {
			    final String whitelist[] = Whitelist.mWhitelist;
			    Signature signatures[] = new Signature[whitelist.length];
			    int idx = 0;
			    for (String s : whitelist) {
			        signatures[idx] = new Signature(s);
			        idx++;
			    }
			    // The string must match MM/dd/yyyy HH:mm:ss or ParseException skips both pushes;
			    // it is read in the device's default time zone, which affects the millisecond
			    // value.
			    long whitelistVersion = (new SimpleDateFormat("MM/dd/yyyy HH:mm:ss")).parse(Whitelist.mWhitelistV)
			            .getTime();
			    mIsWhitelistUpdated = SsoManager.updateWhitelist(this.mApplicationContext, signatures, whitelistVersion,
			    		Authenticator.getAlipayAccountType(this.mApplicationContext));
			    mIsWhitelistUpdated = SsoManager.updateWhitelist(this.mApplicationContext, signatures, whitelistVersion,
			    		Authenticator.getTaobaoAccountType(this.mApplicationContext));
			}
		} catch (OperationCanceledException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
    }

    /**
     * WARNING Can't execute this method in UI thread,or it will throw
     * CalledFromWrongThreadException.
     */
    protected boolean updateWhiteList(Signature signatures[], long whitelistVersion)
            throws SsoManager.UnauthorizedAccessException, AuthenticatorException {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId())
            throw new CalledFromWrongThreadException();
        try {
            mIsWhitelistUpdated = SsoManager.updateWhitelist(this.mApplicationContext, signatures, whitelistVersion,
            		Authenticator.getAlipayAccountType(this.mApplicationContext));
            mIsWhitelistUpdated = SsoManager.updateWhitelist(this.mApplicationContext, signatures, whitelistVersion,
            		Authenticator.getTaobaoAccountType(this.mApplicationContext));
            // True means both pushes returned without an exception, whatever booleans they
            // returned; the flag records the second push's own answer.
            return true;
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first account of the type named with that type's default constant, or null for
     * an empty type, no accounts, or no match. A type equal to neither Authenticator type never
     * matches.
     */
    private Account getDefaultAccount(String accontType) {
        if (TextUtils.isEmpty(accontType)) {
            return null;
        }
        Account accounts[] = SsoManager.getAccounts(this.mApplicationContext, accontType);
        if (accounts == null || accounts.length == 0) {
            return null;
        }
        for (Account account : accounts) {
            if ((accontType.equals(Authenticator.getTaobaoAccountType(this.mApplicationContext)) && DEFAULT_TAOBAO_USERNAME
                    .equals(account.name))
                    || (accontType.equals(Authenticator.getAlipayAccountType(this.mApplicationContext)) && DEFAULT_ALIPAY_USERNAME
                            .equals(account.name))) {
                return account;
            }
        }
        return null;
    }

    /**
     * Peeks a Bundle keyed by username whose nested Bundle holds the nick, photo URL, sharing app,
     * token timestamp and token. Returns null for an empty username, a missing entry, or any
     * exception, each printed and swallowed.
     */
    private UserInfo getUserInfo(String username, String accountType) throws SsoManager.UnauthorizedAccessException,
            AuthenticatorException {

        if (!TextUtils.isEmpty(username)) {
            try {
                String usernames[] = {
                    username
                };
                Bundle result = SsoManager.peekUserInfos(this.mApplicationContext, usernames, accountType, TOKEN_TYPE);
                Bundle data = result.getBundle(username);
                if (data != null) {
                    UserInfo info = new UserInfo();
                    // The nick comes from the stored data under accounts, since the account name
                    // itself is one of the default constants for accounts found by
                    // getDefaultAccount.
                    info.mNick = data.getString("accounts");
                    info.mAccountType = accountType;
                    info.mPhotoUrl = data.getString("photo-url");
                    info.mShareApp = data.getString("share-app");
                    info.mTokenTimestamp = data.getLong("token-timestamp");
                    info.mSsoToken = data.getString("token");
                    return info;
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } catch (RuntimeException e) {
                e.printStackTrace();

            } catch (AuthenticatorException e) {
                e.printStackTrace();

            } catch (Throwable e) {
                e.printStackTrace();

            }
        }
        return null;
    }

    /**
     * WARNING Can't execute this method in UI thread,or it will throw
     * CalledFromWrongThreadException.
     */
    protected List<UserInfo> peekSsoInfo() throws SsoManager.UnauthorizedAccessException, AuthenticatorException {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            throw new CalledFromWrongThreadException();
        }
        List<UserInfo> infoList = new ArrayList<UserInfo>();
        updateWhiteList();
        String accountTypeToQuery[] = {
                TAOBAO_ACCOUNT, ALIPAY_ACCOUNT
        };
        // Types are checked in the order TAOBAO_ACCOUNT then ALIPAY_ACCOUNT, so the list has at
        // most two entries in that order; entries without a token are left out, and an empty list
        // means no default account holds one.
        for (String act : accountTypeToQuery) {
            Account defaultAccount = getDefaultAccount(act);
            if (defaultAccount != null) {
                UserInfo info = getUserInfo(defaultAccount.name, act);
                if (info != null && !TextUtils.isEmpty(info.mSsoToken)) {
                    infoList.add(info);
                }
            }
        }
        return infoList;
    }

    // 添加sso token
    protected boolean shareSsoToken(String ssoToken, String nickName, String photoUrl, String accountType)
            throws SsoManager.UnauthorizedAccessException, AuthenticatorException {
        // Logs nick, photo URL and type but not the token itself.
        Log.d("ssologin", "shareSsoToken: nick " + nickName + " | photoUrl " + photoUrl
                + " | accountType " + accountType);
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            throw new CalledFromWrongThreadException();
        }
        // The photo URL may be empty; token, nick and type may not.
        if (TextUtils.isEmpty(ssoToken) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(accountType)) {
            return false;
        }
        // 先更新一下账户白名单
        updateWhiteList();

        // 获取系统中所有accountType 类型的账号,如果不存在,就添加,如果存在就给它重新打上鉴权标
        Account defaultAccount = getDefaultAccount(accountType);
        try {
            // With no default account one is added under the matching default name; a type equal
            // to neither field adds nothing yet still reaches the true return below.
            if (defaultAccount == null) {
                if (accountType.equals(ALIPAY_ACCOUNT)) {
                    // The app's own label, read through the package manager, is passed with the
                    // token; the cast relies on the stored context being the Application.
                    SsoManager.addAccountWithToken(this.mApplicationContext, nickName, DEFAULT_ALIPAY_USERNAME,
                            TOKEN_TYPE, ssoToken, photoUrl, ((Application) this.mApplicationContext).getApplicationInfo()
                                    .loadLabel(this.mApplicationContext.getPackageManager()).toString(), accountType);
                } else if (accountType.equals(TAOBAO_ACCOUNT)) {
                    SsoManager.addAccountWithToken(this.mApplicationContext, nickName, DEFAULT_TAOBAO_USERNAME,
                            TOKEN_TYPE, ssoToken, photoUrl, ((Application) this.mApplicationContext).getApplicationInfo()
                                    .loadLabel(this.mApplicationContext.getPackageManager()).toString(), accountType);
                }
            } else {
                // An existing account is removed and re-added under its same name rather than
                // updated in place; if removal reports failure no token is written and false is
                // returned.
                boolean ret = SsoManager.removeAccount(this.mApplicationContext, defaultAccount);
                if (!ret) {
                    return false;
                }
                SsoManager.addAccountWithToken(this.mApplicationContext, nickName,
                        defaultAccount.name, TOKEN_TYPE, ssoToken, photoUrl, ((Application) this.mApplicationContext)
                                .getApplicationInfo().loadLabel(this.mApplicationContext.getPackageManager())
                                .toString(), accountType);

            }
        } catch (OperationCanceledException e) {
            // Treat cancellation as a failure.
            Log.w("SsoLogin", "share token has been canceled");

            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes the type's default account only when its stored nick equals nickName, so a logout
     * naming a different user removes nothing. Returns false for an empty nick, no default
     * account, unreadable data, a nick mismatch, or a failed or throwing removal.
     */
    protected boolean logout(String nickName, String accountType) throws SsoManager.UnauthorizedAccessException,
            AuthenticatorException {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            throw new CalledFromWrongThreadException();
        }
        Log.v("SsoLogin", "logout: " + nickName);
        if (TextUtils.isEmpty(nickName)) {
            return false;
        }
        updateWhiteList();
        Account defaultAccount = getDefaultAccount(accountType);
        if (defaultAccount != null) {
            Log.v("ssologin", "find defaultAccount");
            UserInfo info = getUserInfo(defaultAccount.name, accountType);
            if (info == null || !nickName.equals(info.mNick)) {
                return false;
            }
            try {
                return SsoManager.removeAccount(this.mApplicationContext, defaultAccount);
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the stored nick of the type's default account, or null if there is none or its data
     * cannot be read; both the baseline fetch and each change event use it.
     */
    private String getLoginUserName(String accountType) throws SsoManager.UnauthorizedAccessException,
            AuthenticatorException {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            throw new CalledFromWrongThreadException();
        }
        updateWhiteList();
        Account defaultAccount = getDefaultAccount(accountType);
        if (defaultAccount != null) {
            UserInfo info = getUserInfo(defaultAccount.name, accountType);
            if (info != null) {
                return info.mNick;
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void regSsoStateListener(SsoStatesChangedListener listener) {
        if (listener != null) {
            this.mListener = listener;
            if (mAccountChangedReceiver == null) {
                LoginStatusFetcher loginFetcher = new LoginStatusFetcher();
                // Above API 11 the pool executor lets the fetch run alongside other AsyncTasks
                // rather than queueing on the serial default executor.
                if (Build.VERSION.SDK_INT > 11) {
                    loginFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    loginFetcher.execute();
                }
                IntentFilter filter = new IntentFilter("android.accounts.LOGIN_ACCOUNTS_CHANGED");
                mAccountChangedReceiver = new AccountChangedReceiver(loginFetcher);
                this.mApplicationContext.registerReceiver(mAccountChangedReceiver, filter);
            }
        }
    }

    /**
     * Does nothing when no listener is set; otherwise clears it and unregisters the shared
     * receiver, so a later registration takes a fresh baseline.
     */
    protected void unRegSsoStateListener() {
        if (this.mListener != null) {
            this.mListener = null;
            if (mAccountChangedReceiver != null) {
                this.mApplicationContext.unregisterReceiver(mAccountChangedReceiver);
                mAccountChangedReceiver = null;
            }
        }
    }


    /**
     * Reads the baseline nicks of both types once on a background thread and lets event tasks
     * block on this object's monitor until that read is done.
     */
    private class LoginStatusFetcher extends AsyncTask<Void, Void, Void> {
        private boolean mIsFinsh = false;
        private boolean mIsWaitting = false;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mTaobaoLoginNick = getLoginUserName(TAOBAO_ACCOUNT);
                mAlipayLoginNick = getLoginUserName(ALIPAY_ACCOUNT);
            } catch (SsoManager.UnauthorizedAccessException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finished flag is set under the lock before notifying, so a waiter that
                // arrives later sees it and returns without waiting.
                synchronized (this) {
                    mIsFinsh = true;
                    if (mIsWaitting) {
                        notifyAll();
                        mIsWaitting = false;
                    }
                }
            }
            return null;
        }

        public void wait4Finsh() {
            synchronized (this) {
                // If the fetch already finished, this returns at once. mIsFinsh is set even if
                // doInBackground threw, so a waiter here is always notified.
                if (!mIsFinsh) {
                    try {
                        mIsWaitting = true;
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Handles one account-change event: waits for the baseline fetch, reads both current nicks in
     * the background, then compares them with the baseline on the main thread. mTmpToken is the
     * event's sequence number; failure sets it to -1 so the result is skipped.
     */
    private class EventProcesser extends AsyncTask<Void, Void, String[]> {

        private int mTmpToken;
        private LoginStatusFetcher mLoginStatusFetcher;

        public EventProcesser(int token, LoginStatusFetcher fetcher) {
            mTmpToken = token;
            mLoginStatusFetcher = fetcher;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                mLoginStatusFetcher.wait4Finsh();
                return new String[] {
                        getLoginUserName(TAOBAO_ACCOUNT), getLoginUserName(ALIPAY_ACCOUNT)
                };
            } catch (Exception e) {
                e.printStackTrace();
                mTmpToken = -1;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] result) {

            // Only the newest event reports: after two broadcasts mToken is 2, so the first task,
            // holding 1, is ignored even if it finishes last.
            if (mTmpToken == mToken) {
                try {
                    if (mListener == null) {
                        return;
                    }
                    // A non-null nick that differs from the baseline is a login, so a switch from
                    // A to B reports only onSsoLogin for B; an empty result with a non-empty
                    // baseline is a logout reported with the old nick.
                    if (result[0] != null && !result[0].equals(mTaobaoLoginNick)) {
                        mListener.onSsoLogin(result[0], TAOBAO_ACCOUNT);
                    } else if (TextUtils.isEmpty(result[0]) && !TextUtils.isEmpty(mTaobaoLoginNick)) {
                        mListener.onSsoLogout(mTaobaoLoginNick, TAOBAO_ACCOUNT);
                    }
                    if (result[1] != null && !result[1].equals(mAlipayLoginNick)) {
                        mListener.onSsoLogin(result[1], ALIPAY_ACCOUNT);
                    } else if (TextUtils.isEmpty(result[1]) && !TextUtils.isEmpty(mAlipayLoginNick)) {
                        mListener.onSsoLogout(mAlipayLoginNick, ALIPAY_ACCOUNT);
                    }
                } finally {
                    mTaobaoLoginNick = result[0];
                    mAlipayLoginNick = result[1];
                }

            }
            super.onPostExecute(result);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class AccountChangedReceiver extends BroadcastReceiver {

        private EventProcesser lastEvent;
        private LoginStatusFetcher mLoginStatusFetcher;

        public AccountChangedReceiver(LoginStatusFetcher fetcher) {
            mLoginStatusFetcher = fetcher;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null) {
                // Cancelling with interrupt also wakes the older task if it is blocked in
                // wait4Finsh; a cancelled task does not reach onPostExecute.
                if (lastEvent != null && !lastEvent.isCancelled() && lastEvent.getStatus() != AsyncTask.Status.FINISHED) {
                    try {
                        lastEvent.cancel(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (Build.VERSION.SDK_INT > 11) {
                        // The counter is incremented before the task is built, so this task holds
                        // the newest value.
                        lastEvent = new EventProcesser(++mToken, mLoginStatusFetcher);
                        lastEvent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        lastEvent = new EventProcesser(++mToken, mLoginStatusFetcher);
                        lastEvent.execute();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
