/*
 * Manages one account's login session: it builds the presenters and message dispatcher once,
 * starts a login either through the channel or by token, and relays channel callbacks (success,
 * failure, forced disconnect, reconnect, logout) to queued DataCallbacks and ConnectionListeners
 * on the main thread. A LoginState value guarded by its own monitor tracks the attempt, so
 * concurrent login calls merge into one attempt and share its outcome. A timeout Runnable and
 * tryMarkLoggedIn contend under STATE_LOCK, so a success that arrives after a timeout is ignored
 * and a timeout that fires after success or failure does nothing. setImConfig and init must run
 * before login, because login, onFail and onLoginSucc use the dispatcher and presenters that init
 * creates.
 */
package com.alibaba.mobileim.gingko.presenter.account;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.ImConfig;
import com.alibaba.mobileim.channel.ChannelContext;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.MessageDispatcher;
import com.alibaba.mobileim.channel.MessageSender;
import com.alibaba.mobileim.channel.callback.ContactCallback;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.channel.callback.LoginCallback;
import com.alibaba.mobileim.channel.callback.MessageCallback;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.http.HttpStatusChecker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.util.FileChecksum;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.channel.util.TaskExecutor;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.gingko.presenter.connection.ConnectionHelper;
import com.alibaba.mobileim.gingko.presenter.connection.ConnectionHelperFactory;
import com.alibaba.mobileim.gingko.presenter.contact.ContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ContactPresenter;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationManager;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationPresenter2;
import com.alibaba.mobileim.gingko.presenter.message.MsgReadedHandlerMgr;
import com.alibaba.mobileim.gingko.presenter.message.ReadStatusProvider;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;
import com.alibaba.mobileim.gingko.presenter.tribe.TribePresenter;
import com.alibaba.mobileim.login.ConnectionListener;
import com.alibaba.mobileim.login.LoginErrors;
import com.alibaba.mobileim.utility.AccountPrefs;
import com.alibaba.mobileim.utility.AppPrefs;
import com.alibaba.mobileim.utility.MessageUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 登录专用synchronized (loginState)
 *
 */
public class LoginManager implements LoginCallback, Session {
    private static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Built-in addresses; saveLoginAddress never persists either of them as the last successful
     * address.
     */
    private static final String[] ADDRESSES = new String[] { "ims.example:443","ims.example:80" };

    private boolean messageEnabled;

    private EgoAccount wxContext;
    private PrefsConfigStore contextHolder;
    /**
     * Volatile so that the unsynchronized first check in init sees the value written under
     * initLock.
     */
    private volatile boolean initialized;
    private Object initLock;
    private Object startLock;

    private DataCallback logoutListener;
    /**
     * Callbacks waiting on the current attempt; added and cleared only while holding the
     * loginState monitor, and emptied after each success or failure notification.
     */
    private Set<DataCallback> loginCallbacks = new HashSet<DataCallback>();
    /**
     * Added to, removed from and iterated only inside Runnables posted to mainHandler, so all
     * access happens on the main thread.
     */
    private Set<ConnectionListener> connectionListeners = new HashSet<ConnectionListener>();

    private MsgReadedHandlerMgr msgReadedHandler;
    private ContactPresenter chatManager;
    private TribeManager tribeManager;
    private ConversationPresenter2 sessionManager;
    private ConnectionHelper connectionHelper;
    private MessageDispatcher messageDispatcher;
    private ImConfig imConfig;

    private int lastErrorCode;
    private LoginState loginState;

    /**
     * Static, so every LoginManager instance serializes its success-versus-timeout decision on
     * this same monitor.
     */
    private static final Object STATE_LOCK = new Object();

    private int retryCount;
    private String host;
    private String port;
    
    private String extraInfo;
    private String userId;
    private long serverTimeOffset;
    /**
     * Set by loginTimeoutTask once a timeout has taken effect; tryMarkLoggedIn then reports the
     * attempt as stale.
     */
    private volatile boolean isTimeOut;
    /**
     * Set by tryMarkLoggedIn when success or failure arrives first; loginTimeoutTask then does
     * nothing.
     */
    private volatile boolean isLogin;
    private Handler mainHandler;

    /**
     * Makes ChannelContext start only on the first successful login of this instance.
     */
    private boolean firstLogin;
    private volatile boolean started;

    /**
     * 登录状态：0 未登录，1 登录中，2 已登录
     */
    private class LoginState{
        public LoginState() {
        }
        public int state;
    }

    /**
     * The other fields are assigned before the null check, but a null account still throws
     * WXRuntimeException and no instance is returned.
     */
    public LoginManager(EgoAccount wxContext) {
        // Bound to the main looper whatever thread constructs the manager, so every posted
        // notification runs on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        firstLogin = true;
        initialized = false;
        started = false;
        initLock = new Object();
        startLock = new Object();
        messageEnabled = true;
        lastErrorCode = -1;
        retryCount = -1;
        serverTimeOffset = 0;
        loginState = new LoginState();
        if (wxContext == null)
            throw new WXRuntimeException("WXContext object is null in MySelf.");
        this.wxContext = wxContext;
    }

    public void setImConfig(ImConfig config) {
        imConfig = config;
    }

    /**
     * Persists a non-empty address only when it is not one of ADDRESSES and differs from the
     * stored value, which avoids a redundant preference write; an empty or built-in address leaves
     * the stored one unchanged.
     */
    @Override
    public void saveLoginAddress(String loginAddress) {
        if (!TextUtils.isEmpty(loginAddress)) {
            boolean contains = false;
            for (String address : ADDRESSES) {
                if (address.equals(loginAddress)) {
                    contains = true;
                    break;
                }
            }
            if (!contains && !loginAddress.equals(AppPrefs.getString(IMChannel.getAppContext(), "login_success_address"))) {
                AppPrefs.putString(IMChannel.getAppContext(), "login_success_address", loginAddress);
            }
        }
    }

    @Override
    public void onFail(final int code) {
        Logger.log(TAG, "onFail" + code);
        // Failure statistics are reported only when a password type is known and
        // FileChecksum.isValid() holds.
        if (wxContext != null && wxContext.getLoginParam() != null && wxContext.getLoginParam().getPwdType() != null &&FileChecksum.isValid()) {
            boolean result = true;
            // Codes 1 to 128 are reported directly; any other code, including the timeout code -2,
            // is reported only if an HTTP probe returns status 200.
            if (code >= 1 && code <= 128) {
                result = true;
            } else {
                HttpStatusChecker checker = new HttpStatusChecker("http://www.taobao.com");
                result = checker.getStatusCode() == 200;
            }
            // The dispatcher's accumulated login stats; the map is cleared after reporting so the
            // next attempt starts with empty stats.
            Map<String, List<String>> map = messageDispatcher.getLoginStats();
            if (result) {
                WXType.WXPwdType type = wxContext.getLoginParam().getPwdType();
                List<String> loginUtdids = map.get("consume_login_allstep");
                String loginAllstepUtdid = null;
                if (loginUtdids != null && loginUtdids.size() > 0) {
                    loginAllstepUtdid = loginUtdids.get(0);
                }
                String intervals = messageDispatcher.getLoginIntervals(code);
                Map<String, String> params = new HashMap<String, String>();
                if (!TextUtils.isEmpty(intervals)) {
                    // Parses comma-separated key=value pairs, so "a=1,b=2,c" gives {a=1, b=2}; "c"
                    // and "x=y=z" are dropped because their split length is not 2.
                    String[] finalIntervals = intervals.split(",");
                    if (finalIntervals != null) {
                        for (String param : finalIntervals) {
                            if (!TextUtils.isEmpty(param)) {
                                String[] realParams = param.split("=");
                                if (realParams != null && realParams.length == 2)
                                    params.put(realParams[0], realParams[1]);
                            }
                        }
                    }
                }
                // "0" marks the event as a failure; onLoginSucc sends the same event with "1".
                UTWrapper.commitEventSafely("Page_Login", 65101, false, String.valueOf(type
                        .getValue()), "0", loginAllstepUtdid, params);
                map.clear();
            }
        }
        // Code -2 comes from loginTimeoutTask and is always notified. For any other code,
        // tryMarkLoggedIn returns true if a timeout already fired and was reported, so this
        // failure is skipped; otherwise it sets isLogin and cancels the timer, so the timeout
        // cannot report a second failure.
        if (code == -2 || !tryMarkLoggedIn()) {
            if (!TextUtils.isEmpty(wxContext.getId())) {
                AccountPrefs.save(this);
            }

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Resetting the state to 0 lets the next login() start a new attempt; each
                    // queued callback gets onError once, then the queue is emptied.
                    synchronized (loginState) {

                        loginState.state = 0;
                        if (loginCallbacks.size() > 0) {
                            Iterator<DataCallback> it = loginCallbacks.iterator();
                            while (it.hasNext()) {
                                DataCallback notify = it.next();
                                notify.onError(code, LoginErrors.getErrorMessage(code));

                            }
                            loginCallbacks.clear();
                        }

                    }

                    Iterator<ConnectionListener> it = connectionListeners.iterator();
                    while (it.hasNext()) {
                        ConnectionListener listener = it.next();

                        // Codes 34, 1, 3 and -2 reach listeners unchanged with a fixed message for
                        // each; code 2 becomes -253 and every other code becomes -255.
                        if (code == 34 || code == 1 || code == 3 || code == -2) {
                            String extraInfo = null;
                            if (code == 3)
                                extraInfo = "登录失败。";
                            else if (code == 34)
                                extraInfo = "当前版本已过期，请升级后使用。";
                            else if (code == 1)
                                extraInfo = "帐号不存在。";
                            else
                                extraInfo = "登录失败，请稍后重试。";
                            listener.onDisconnect(code, extraInfo);
                        } else if (code == 2) {
                            listener.onDisconnect(-253, "登录失败，请稍后重试。");
                        } else

                            listener.onDisconnect(-255, "登录失败，请稍后重试。");

                    }

                }
            });
        }
    }

    /**
     * 将本地状态标记为已登录
     *
     * @return true表示已超时，该次调用无效
     */
    private boolean tryMarkLoggedIn() {
        synchronized (STATE_LOCK) {
            Logger.log(TAG, "isTimeOut = " + isTimeOut + ", isLogin = " + isLogin);
            if (isTimeOut)
                return true;
            isLogin = true;
            // Cancelling the pending timeout here means a later timer run cannot mark the attempt
            // as timed out.
            mainHandler.removeCallbacks(loginTimeoutTask);
            return false;
        }
    }

    @Override
    public void onLoginSucc(String cookie, String account) {
        Logger.log(TAG, "onLoginSuccess");
        // A success that arrives after the timeout has taken effect is ignored.
        if (tryMarkLoggedIn()) {
            return;
        }
        AppPrefs.putBoolean(IMChannel.getAppContext(), "hasLoginOut", false);

        AppPrefs.putString(IMChannel.getAppContext(), "account", wxContext.getAccount());

        if (wxContext.getLoginParam().getEnvType() != 1) {
            AlarmReceiver.startAlarm(IMChannel.getAppContext());
        }

        // Idempotent, so calling it again after loginWithToken already started the services is
        // harmless.
        startServices();

        WXType.WXInitState state = wxContext.getInitState();
        // Storing the token as the password lets a later login() switch to openimToken when the
        // token is non-empty.
        wxContext.getLoginParam().setPassword(wxContext.getToken());
  
        // The monitor is the state value read before the change, so only threads waiting on that
        // earlier value are woken.
        synchronized (state) {
            wxContext.setInitState(WXType.WXInitState.success);
            state.notifyAll();
        }

        wxContext.setCookie(cookie);
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (loginState) {

                    loginState.state = 2;
                    // The first loop only logs the queued callbacks; the second notifies each
                    // callback once and then the queue is cleared.
                    if (loginCallbacks.size() > 0) {
                        Logger.log(TAG, "当前已有的notify**********************************");
                        Iterator<DataCallback> it = loginCallbacks.iterator();
                        while (it.hasNext()) {
                            DataCallback loginNotify = it.next();
                            Logger.log(TAG, "notify = " + loginNotify.hashCode());
                        }
                        Logger.log(TAG, "当前已有的notify**********************************");
                        it = loginCallbacks.iterator();
                        while (it.hasNext()) {
                            DataCallback loginNotify = it.next();
                            Logger.log(TAG, "login success notifying : notify = " + loginNotify.hashCode());
                            loginNotify.onSuccess();

                        }
                        loginCallbacks.clear();
                    } else {
                        Logger.log(TAG, "onLoginSuccess, notify == null");
                    }

                }

            }
        });

        // A userId that is already set, for example through setUserId, is kept; otherwise the
        // account is used, and if it is empty the id is derived from the cookie.
        if (TextUtils.isEmpty(userId)) {
            if (!TextUtils.isEmpty(account)) {
                userId = account;
            } else {
                userId = AccountUtils.getShortUserId(cookie);
            }
        }

        if (firstLogin) {
            firstLogin = false;
            ChannelContext.getInstance().start(wxContext, null);
        }

        AccountPrefs.save(this);
        msgReadedHandler.onLogin();

        // Same statistics report as in onFail, but with interval code 0 and the success flag.
        Map<String, List<String>> map = messageDispatcher.getLoginStats();
        if (wxContext.getLoginParam() != null && wxContext.getLoginParam().getPwdType() != null) {
            WXType.WXPwdType type = wxContext.getLoginParam().getPwdType();
            List<String> accountUtdids = map.get("consume_login_allstep");
            String accountAllstepUtdid = null;
            if (accountUtdids != null && accountUtdids.size() > 0) {
                accountAllstepUtdid = accountUtdids.get(0);
            }
            String intervals = messageDispatcher.getLoginIntervals(0);
            Map<String, String> params = new HashMap<String, String>();
            if (!TextUtils.isEmpty(intervals)) {
                String[] finalIntervals = intervals.split(",");
                if (finalIntervals != null) {
                    for (String param : finalIntervals) {
                        if (!TextUtils.isEmpty(param)) {
                            String[] realParams = param.split("=");
                            if (realParams != null && realParams.length == 2)
                                params.put(realParams[0], realParams[1]);
                        }
                    }
                }
            }
            UTWrapper.commitEventSafely("Page_Login", 65101, false,
                    String.valueOf(type.getValue()), "1", accountAllstepUtdid, params);
            map.clear();
        }
    }

    @Override
    public void setHostPort(String host, String port) {
        this.host = host;
        this.port = port;
    }

    
    
    @Override
    public void onForceDisconnect(byte kind, String url, final String reason) {
        Logger.log(TAG, "onForceDisconnect");
        // Marks the account as logged out and resets the state to 0, so a later login() starts a
        // fresh attempt; listeners get code -3 with the reason from the server.
        AppPrefs.putBoolean(IMChannel.getAppContext(), "hasLoginOut", true);

        synchronized (loginState) {
            loginState.state = 0;
        }

        wxContext.setInitState(WXType.WXInitState.idle);

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                Iterator<ConnectionListener> it = connectionListeners.iterator();
                while (it.hasNext()) {
                    ConnectionListener listener = it.next();
                    listener.onDisconnect(-3, reason);
                }

            }
        });

    }

    @Override
    public void onReserved(int reason, int kind, int version) {
    }

    @Override
    public void onReconnecting() {
        // State 1 makes any login() made during reconnection join the queue instead of starting a
        // second attempt.
        synchronized (loginState) {
            loginState.state = 1;
        }
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                Iterator<ConnectionListener> it = connectionListeners.iterator();
                while (it.hasNext()) {
                    ConnectionListener listener = it.next();
                    listener.onReConnecting();
                }

            }
        });
    }

    @Override
    public void onReconnected() {
        // The state is set to 2 inside the posted Runnable, so a login() that runs before it
        // executes still queues its callback, and that callback is then notified here.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (loginState) {
                    loginState.state = 2;
                    Iterator<DataCallback> itr = loginCallbacks.iterator();
                    while (itr.hasNext()) {
                        DataCallback notify = itr.next();
                        notify.onSuccess();
                    }

                    loginCallbacks.clear();

                }

                Iterator<ConnectionListener> itl = connectionListeners.iterator();
                while (itl.hasNext()) {
                    ConnectionListener listener = itl.next();
                    listener.onReConnected();

                }
            }
        });
    }

    @Override
    public void onLogout() {
        Logger.log(TAG, "onLogout");
        // logoutListener is the one-shot callback stored by quit; it is cleared after use, and
        // listeners then get code 0.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (logoutListener != null)
                    logoutListener.onSuccess();
                logoutListener = null;

                Iterator<ConnectionListener> it = connectionListeners.iterator();
                while (it.hasNext()) {
                    ConnectionListener listener = it.next();
                    listener.onDisconnect(0, "正常登出");
                }
            }
        });
    }

    public PrefsReader getChannelState() {
        return contextHolder;
    }

    /**
     * 启动登录流程
     */
    @Override
    public void login(final DataCallback callback, final long timeout) {
        synchronized (loginState) {
            Logger.log(TAG, "mLoginState" + loginState.state + " this:" + this);
            if (loginState.state == 2) {
                if (callback != null)
                    callback.onSuccess();
                return;
            } else {
                if (callback != null) {
                    Logger.log(TAG, "start login : new notify = " + callback);
                    loginCallbacks.add(callback);
                }
                Logger.log(TAG, "当前已有的notify+++++++++++++++++++");
                Iterator<DataCallback> itt = loginCallbacks.iterator();
                while (itt.hasNext()) {
                    DataCallback loginNotify = itt.next();
                    Logger.log(TAG, "notify = " + loginNotify);
                }
                Logger.log(TAG, "当前已有的notify+++++++++++++++++++");
                if (loginState.state == 1) {
                    return;
                } else {
                    loginState.state = 1;
                }
            }

        }
        // Clears both race flags for the new attempt before any timeout can be armed.
        isLogin = false;
        isTimeOut = false;
        // A login UUID is generated once as 32 lowercase hex characters with the dashes removed,
        // then reused from preferences on later logins.
        String leash = AppPrefs.getString(IMChannel.getAppContext(), "login_uuid");
        if (TextUtils.isEmpty(leash)) {
            leash = UUID.randomUUID().toString().toLowerCase().replace("-", "");
            AppPrefs.putString(IMChannel.getAppContext(), "login_uuid", leash);
        }
        wxContext.getLoginParam().setLoginUuid(leash);
        // Any non-empty token overrides the password type unless the type is auth.
        if (wxContext.getLoginParam().getPwdType() != WXType.WXPwdType.auth && !TextUtils.isEmpty(wxContext.getToken())) {
            wxContext.getLoginParam().setPwdType(WXType.WXPwdType.openimToken);
            wxContext.getLoginParam().setPassword(wxContext.getToken());
        }
        final WXType.WXPwdType pwdType = wxContext.getLoginParam().getPwdType();
        // Token logins run on a TaskExecutor thread when called from the main thread; other types
        // arm the timeout here and send the login directly.
        if (pwdType == WXType.WXPwdType.ssoToken || pwdType == WXType.WXPwdType.token || pwdType == WXType.WXPwdType.openimToken) {
            if (MessageUtils.isMainThread()) {
                TaskExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        loginWithToken(pwdType, callback, timeout);
                    }
                });
            } else {
                loginWithToken(pwdType, callback, timeout);
            }
        } else {
            // A timeout of zero or less arms no timer, so only a channel callback ends the
            // attempt.
            if (timeout > 0) {
                mainHandler.removeCallbacks(loginTimeoutTask);
                mainHandler.postDelayed(loginTimeoutTask, timeout);
            }
            MessageSender.getInstance().login(wxContext, messageDispatcher,
                    AppPrefs.getString(IMChannel.getAppContext(), "login_success_address"));

        }
    }

    /**
     * Marks initialization as succeeded and starts the services before the channel login is sent.
     */
    private void loginWithToken(final WXType.WXPwdType pwdType, final DataCallback callback, final long timeout) {
        startServices();
        WXType.WXInitState state = wxContext.getInitState();
        synchronized (state) {
            wxContext.setInitState(WXType.WXInitState.success);
            state.notifyAll();
        }
        if (timeout > 0) {
            // When a timeout is given, tryMarkLoggedIn cancels any earlier pending timer and stops
            // here if a timeout already fired; isLogin is then reset so the new timer can still
            // take effect.
            if (tryMarkLoggedIn()) {
                return;
            }
            isLogin = false;
            mainHandler.postDelayed(loginTimeoutTask, timeout);
        }
        MessageSender.getInstance().login(wxContext, messageDispatcher,
                AppPrefs.getString(IMChannel.getAppContext(), "login_success_address"));
    }

    /**
     * The callback is kept for onLogout; resetting the state and cancelling the timer stops a
     * pending timeout from reporting a failure after the logout.
     */
    public void quit(DataCallback notify) {
        logoutListener = notify;
        Logger.log(TAG, "quit");
        synchronized (loginState) {
            loginState.state = 0;
        }
        mainHandler.removeCallbacks(loginTimeoutTask);
        MessageSender.getInstance().logout(wxContext);
        wxContext.setInitState(WXType.WXInitState.idle);
    }

    @Override
    public ConversationManager getPresenter() {
        return sessionManager;
    }

    public ContactManager getChatManager() {
        return chatManager;
    }

    public ConnectionHelper getConnectionHelper() {
        return connectionHelper;
    }

    @Override
    public EgoAccount getChannel() {
        return wxContext;
    }

    /**
     * Falls back to a short id derived from the account id while no userId has been set.
     */
    public String getUserId() {
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        } else {
            return AccountUtils.getShortUserId(wxContext.getId());
        }
    }

    public WXType.WXLoginState getWxLoginState() {
        return wxContext.getLoginState();
    }

    public String getAccountId() {
        return wxContext.getId();
    }

    /**
     * Double-checked initialization; imConfig must already be set, because its conversation config
     * is read here.
     */
    public void init() {
        if (initialized)
            return;
        synchronized (initLock) {
            // 双重校验
            if (initialized)
                return;

            contextHolder = new PrefsConfigStore(wxContext);
            chatManager = new ContactPresenter(this, IMChannel.getAppContext());
            tribeManager = new TribeManager(getChannel(), IMChannel.getAppContext());
            connectionHelper = ConnectionHelperFactory.create(IMChannel.getAppContext(), this);
            sessionManager = new ConversationPresenter2(this, IMChannel.getAppContext(), chatManager);
            sessionManager.setConfig(imConfig.getConversationConfig());
            msgReadedHandler = new MsgReadedHandlerMgr(this);

            messageDispatcher = new MessageDispatcher(wxContext, IMChannel.getAppContext());
            // The conversation presenter is registered under three callback interfaces, so the
            // dispatcher delivers messages, contact events and login events to it.
            messageDispatcher.register(this);
            messageDispatcher.register((MessageCallback) sessionManager);
            messageDispatcher.register((ContactCallback) sessionManager);
            messageDispatcher.register((LoginCallback) sessionManager);
            messageDispatcher.register(chatManager);
            messageDispatcher.register(msgReadedHandler);
            messageDispatcher.register( tribeManager );

            initialized = true;
        }
    }

    /**
     * Starts the contact, tribe and conversation presenters once, and saves the account only on
     * that first start.
     */
    private void startServices() {
        if (started)
            return;
        synchronized (startLock) {
            if (started)
                return;
            chatManager.start();
            tribeManager.start();
            sessionManager.start();

            contextHolder.saveAccount(IMChannel.getAppContext());
            started = true;
        }

    }

    /**
     * Runs on the main thread under STATE_LOCK; if success or failure already set isLogin it does
     * nothing, otherwise it logs out, idles the account and reports code -2.
     */
    private Runnable loginTimeoutTask = new Runnable() {

        @Override
        public void run() {
            synchronized (STATE_LOCK) {
                if (isLogin)
                    return;

                isTimeOut = true;
                Logger.log(TAG, " login timeout");
                MessageSender.getInstance().logout(wxContext);
                wxContext.setInitState(WXType.WXInitState.idle);
                // onFail runs on an executor thread because, for code -2, its reporting may
                // perform an HTTP probe.
                TaskExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        onFail(-2);
                    }
                });
            }
        }
    };

    public long getSyncTime() {
        return wxContext.getSyncTime();
    }

    public long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public void setServerTimeOffset(long serverTimeOffset) {
        this.serverTimeOffset = serverTimeOffset;
    }

    public ReadStatusProvider getMsgReadedHandler() {
        // Returns null when messages are disabled, so callers must handle a missing provider.
        return messageEnabled ? msgReadedHandler : null;
    }

    @Override
    public boolean isLoggedIn() {
        return messageEnabled;
    }

    /**
     * Posted to the main thread, so the listener only starts receiving events once this Runnable
     * runs.
     */
    public void addConnectionListener(final ConnectionListener listener) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                connectionListeners.add( listener );
            }
        });
    }

    public void removeConnectionListener(final ConnectionListener listener) {

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                connectionListeners.remove( listener );

            }
        });
    }

    @Override
    public void onStatusChanged(byte status) {

    }

	/**
	 * A non-empty value set here is kept by onLoginSucc and returned by getUserId instead of the
	 * derived id.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	/**
	 * Exposes the TribeManager built in init through the TribePresenter type.
	 */
	public TribePresenter getTribeManager(){
		return this.tribeManager;
	}
}
