/*
 * Replays queued offline MTOP requests once the network is back. A singleton owns the persistent
 * OfflineRequestQueue, a low-priority single-thread executor that runs each request, and a looper
 * thread whose OfflineHandler drains the queue. A drain is triggered by a repeating five-minute
 * timer, by a delayed message two minutes after a user switch, or three seconds after the network
 * status moves from NO or below to a higher status. hasMessages() is checked before posting, so a
 * trigger that arrives while a wake-up of either kind is pending adds no second message.
 */
package mtopsdk.mtop.offline;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import anetwork.channel.http.NetworkStatusHelper;
import anetwork.channel.monitor.a_2;
import anetwork.channel.monitor.b;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

public class OfflineRequestManager implements a_2 {
    private static final String TAG                             = "mtopsdk.OfflineRequestManager";
    private static final int    WAKE_UP_BY_NETWORK_STATUS       = 1;
    private static final int    WAKE_UP_BY_TIMER                = 2;
    private static final long   WAKE_UP_TIMER_INTERVAL          = 300000;            //5min
    private static final long   WAKE_UP_USER_SWITCH_INTERVAL    = 120000;            //2min
    /**
     * Volatile so that the double-checked locking in getInstance() hands other threads a fully
     * constructed instance.
     */
    private static volatile OfflineRequestManager instance      = null;
    private OfflineRequestQueue   offlineRequestQueue           = null;
    private ExecutorService       singleThreadExecutor          = null;
    /**
     * Last status seen by onNetworkStatusChanged, seeded at construction so the first callback has
     * something to compare against.
     */
    private NetworkStatusHelper.NetworkStatus networkStatus   = NetworkStatusHelper.getNetworkStatus();
    /**
     * Assigned on the looper thread after Looper.prepare(), so it stays null until that thread has
     * run, although other threads read it.
     */
    private OfflineHandler        handler;
    private Runnable wakeUpTask    = new Runnable()  {
        @Override
        public void run() {
            try {
                // Reposts itself first so the five-minute cycle goes on even when no message is
                // sent; on an exception the repost is removed and the timer stops for good.
                handler.postDelayed(this, WAKE_UP_TIMER_INTERVAL);
                // Skips the timer message when a wake-up is already pending, so no second drain is
                // queued.
                if (!hasMessages()) {
                    handler.sendEmptyMessage(WAKE_UP_BY_TIMER);
                }
            } catch (Exception e) {
                handler.removeCallbacks(this);
                TBSdkLog.e(TAG, "wake up task exec fail");
            }
        }
    };

    private OfflineRequestManager() {
        TBSdkLog.d(TAG, "OfflineRequestManager constructor");
        offlineRequestQueue = new OfflineRequestQueue();
        b.a(this);
        // A single worker thread means offline requests are sent one at a time, in the order the
        // handler submits them.
        singleThreadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("MTOPSDK OfflineRequest Execute Thread:");
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        });
        // Handler needs a Looper, so this thread prepares one and creates OfflineHandler on it,
        // because the no-argument Handler constructor binds to the current thread's looper. It
        // then schedules the first timer wake-up and blocks in Looper.loop().
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();//创建消息队列
                    handler = new OfflineHandler();
                    handler.postDelayed(wakeUpTask, WAKE_UP_TIMER_INTERVAL);
                    Looper.loop();//轮询消息队列
                } catch (Exception e) {
                    TBSdkLog.e(TAG, "fail to start looper thread");
                }
            }
        });
        t.setName("MTOPSDK OfflineRequest Handler Thread:");
        t.start();
    }

    public static OfflineRequestManager getInstance() {
        if (instance == null) {
            synchronized (OfflineRequestManager.class) {
                if (instance == null) {
                    instance = new OfflineRequestManager();
                }
            }
        }
        return instance;
    }

    public void userStatusChange() {
        // Runs on the SDK pool rather than the caller's thread. It reloads the queue for the
        // current user, then, if the handler exists and nothing is pending, schedules a drain two
        // minutes later.
        MtopSDKThreadPoolExecutorFactory.submit(new Runnable() {
            @Override
            public void run() {
                offlineRequestQueue.userStatusChanged();
                if (handler != null && !hasMessages()) {
                    handler.sendEmptyMessageDelayed(WAKE_UP_BY_TIMER, WAKE_UP_USER_SWITCH_INTERVAL);
                }
            }
        });
    }

    /**
     * Returns true only when the queue accepted and stored the request; an exception from the
     * queue is logged and reported as false.
     */
    public boolean addOfflineRequest(MtopProxy mtopProxy) {
        boolean isEnqueue = false;
        try {
            isEnqueue = offlineRequestQueue.addRequest(mtopProxy);
        } catch (Exception e) {
            TBSdkLog.e(TAG, "Exception happened in add offline request", e);
        }
        return isEnqueue;
    }

    /**
     * Returns null both when no request is left and when the queue throws, so the drain loop stops
     * in either case.
     */
    private MtopProxy retrieveOfflineRequest() {
        MtopProxy mtopProxy = null;
        try {
            mtopProxy = offlineRequestQueue.getRequest();
        } catch (Exception e) {
            TBSdkLog.e(TAG, "Exception happened in retrieve offline request", e);
        }
        return mtopProxy;
    }

    private boolean isQueueEmpty() {
        return offlineRequestQueue.isEmpty();
    }


    @Override
    public void onNetworkStatusChanged(NetworkStatusHelper.NetworkStatus status) {
        // Acts only on a real change. A recovery schedules a drain after 3000 ms if work is queued
        // and no wake-up is pending. The stored status is updated on every change, recovered or
        // not.
        if (networkStatus != status) {
            if (OfflineHelper.isNetworkRecover(networkStatus, status)) {
                if (!isQueueEmpty() && !hasMessages()) {
                    handler.sendEmptyMessageDelayed(WAKE_UP_BY_NETWORK_STATUS, 3000);
                }
            }
            networkStatus = status;
        }
    }

    public void onNetworkQualityChanged() {
    }

    private boolean hasMessages() {
        return (handler.hasMessages(WAKE_UP_BY_NETWORK_STATUS) || handler.hasMessages(WAKE_UP_BY_TIMER));
    }

    private static class OfflineHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((msg.what == WAKE_UP_BY_NETWORK_STATUS || msg.what == WAKE_UP_BY_TIMER)) {
                // Defaults to offline, so a failing status check skips this wake-up instead of
                // sending requests.
                boolean isOffline = true;
                try {
                    isOffline = OfflineHelper.isNetworkOffline();
                } catch (Exception ignore) {
                }
                if (isOffline) {
                    return;
                }
                // Takes requests one at a time and waits up to 20 seconds for each on the
                // executor, which blocks the looper thread in the meantime. The loop ends when the
                // queue yields null, when a request fails, or on a timeout or other exception; a
                // request already polled from the queue is not re-added here.
                while (true) {
                    final MtopProxy mtopProxy = getInstance().retrieveOfflineRequest();
                    if (mtopProxy == null) {
                        break;
                    }
                    boolean isSucceed;
                    try {
                        isSucceed = (boolean) getInstance().singleThreadExecutor.submit(new Callable<Boolean>() {
                            @Override
                            public Boolean call() {
                                MtopResponse mtopResponse = mtopProxy.syncApiCall();
                                // Only a network error or an invalid session counts as failure and
                                // stops the drain; any other response counts as success, and the
                                // loop moves on to the next request.
                                if (mtopResponse.isNetworkError() || mtopResponse.isSessionInvalid()) {
                                    if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.ErrorEnable)) {
                                        TBSdkLog.e(TAG, "Offline request failed" + mtopResponse.toString());
                                    }
                                    OfflineRequestStatistic.getInstance().onSendFailCount();
                                    return Boolean.FALSE;
                                }
                                TBSdkLog.d(TAG, "Offline request succeed");
                                return Boolean.TRUE;
                            }
                        }).get(20, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        // Reached on timeout, on interruption, or when syncApiCall throws (wrapped
                        // in ExecutionException). The failure is counted as a send failure and
                        // ends this wake-up.
                        OfflineRequestStatistic.getInstance().onSendFailCount();
                        TBSdkLog.e(TAG, "Exception happened in Offline request", e);
                        return;
                    }
                    if (!isSucceed) {
                        break;
                    }
                }
            }
        }
    }
}
