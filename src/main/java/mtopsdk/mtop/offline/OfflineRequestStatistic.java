/*
 * Counts offline-request events in a process-wide singleton and reports them once per day through
 * UTAdapterUtil. The counters are loaded from the "offlineRequest_statistic" SharedPreferences
 * when the holder class initializes. Each synchronized on* method adds to one counter and calls
 * trackEvent(). When the sum of the total and offline counts is a multiple of ten, the counters
 * are committed and reset if the stored day of year is not today; otherwise they are written back
 * to preferences.
 */
package mtopsdk.mtop.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import mtopsdk.common.ut.util.UTAdapterUtil;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.global.SDKConfig;

public class OfflineRequestStatistic {
    public static final String TAG                     = "mtopsdk.OfflineRequestStatistic";
    public static final String PAGE_NAME               = "Page_OfflineOp";
    public static final int    EVENT_ID                = 65151;
    public static final String TOTAL_OP_COUNT          = "totalOpCount";
    public static final String OFFLINE_OP_COUNT        = "offlineOpCount";
    public static final String SEND_FAIL_COUNT         = "sendFailCount";
    public static final String OP_ENQUEUE_FAIL_COUNT   = "opEnqueueFailCount";
    public static final String STATISTIC_DATE          = "statisticDate";
    public static final String OFFLINE_REQUEST_STATISTIC = "offlineRequest_statistic";
    private int totalOpCount = 0;
    private int offlineOpCount = 0;
    private int sendFailCount = 0;
    private int opEnqueueFailCount = 0;
    /**
     * Day of year (1 to 366) the counters belong to; when the current day differs, the counters
     * are committed.
     */
    private int statisticDate = 0;

    private OfflineRequestStatistic() {
    }

    /**
     * singleton
     */
    private static class holder {
        /**
         * The holder class initializes on the first getInstance() call and its static block runs
         * once, so loading and the first day check happen a single time.
         */
        public static OfflineRequestStatistic instance = new OfflineRequestStatistic();

        static {
            try {
                instance.recoverFromSharedPreferences();
                if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
                    Log.d(TAG, instance.toString());
                }
                if (instance.checkNeedUTCommit()) {
                    instance.performUTCommit();
                }
            } catch (Throwable e) {
                // Throwable is caught so that a failure here leaves the instance with whatever it
                // loaded instead of failing class initialization.
                TBSdkLog.e(TAG, "static initialize failed.", e);
            }
        }
    }

    public static OfflineRequestStatistic getInstance() {
        return holder.instance;
    }

    public synchronized void onTotalOpCount() {
        ++totalOpCount;
        Log.d(TAG, "onTotalOpCount:" + totalOpCount);
        trackEvent();
    }

    public synchronized void onOfflineOpCount() {
        ++offlineOpCount;
        Log.d(TAG, "onOfflineOpCount:" + offlineOpCount);
        trackEvent();
    }

    public synchronized void onSendFailCount() {
        ++sendFailCount;
        Log.d(TAG, "onSendFailCount:" + sendFailCount);
        trackEvent();
    }

    public synchronized void onOpEnqueueFailCount() {
        ++opEnqueueFailCount;
        Log.d(TAG, "onOpEnqueueFailCount:" + opEnqueueFailCount);
        trackEvent();
    }

    private void trackEvent() {
        // Only totalOpCount and offlineOpCount drive this check. For example, totals 7 and 2 reach
        // 10 on the next total increment, so the work runs then. Send and enqueue failures also
        // call this method, and they trigger the work whenever the current sum is already a
        // multiple of ten, including 0 right after a reset.
        if ((totalOpCount + offlineOpCount) % 10 == 0) {
            if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
                Log.d(TAG, toString());
            }
            if (checkNeedUTCommit()) {
                performUTCommit();
            } else {
                persistToSharedPreferences();
            }
        }
    }

    private void persistToSharedPreferences() {
        try {
            TBSdkLog.d(TAG, "persistToSharedPreferences");
            Context context = SDKConfig.getInstance().getGlobalContext();
            SharedPreferences settings = context.getSharedPreferences(OFFLINE_REQUEST_STATISTIC, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putInt(TOTAL_OP_COUNT, totalOpCount);
            editor.putInt(OFFLINE_OP_COUNT, offlineOpCount);
            editor.putInt(SEND_FAIL_COUNT, sendFailCount);
            editor.putInt(OP_ENQUEUE_FAIL_COUNT, opEnqueueFailCount);
            editor.putInt(STATISTIC_DATE, statisticDate);

            // apply() exists from API level 9 and writes asynchronously; older devices fall back
            // to the blocking commit().
            if (Build.VERSION.SDK_INT >= 9) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Exception e) {
            TBSdkLog.e(TAG, "persist to sharedPreferences failed.", e);
        }
    }

    private void recoverFromSharedPreferences() {
        try {
            Context context = SDKConfig.getInstance().getGlobalContext();
            SharedPreferences prefs = context.getSharedPreferences(OFFLINE_REQUEST_STATISTIC, Context.MODE_PRIVATE);
            totalOpCount = prefs.getInt(TOTAL_OP_COUNT, 0);
            offlineOpCount = prefs.getInt(OFFLINE_OP_COUNT, 0);
            sendFailCount = prefs.getInt(SEND_FAIL_COUNT, 0);
            opEnqueueFailCount = prefs.getInt(OP_ENQUEUE_FAIL_COUNT, 0);
            // With no stored date, today's day of year is used, so a fresh install does not commit
            // on first load.
            statisticDate = prefs.getInt(STATISTIC_DATE, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        } catch (Exception e) {
            TBSdkLog.e(TAG, "recover from sharedPreferences failed.", e);
        }
    }

    private boolean checkNeedUTCommit() {
        // Compares only the day of year, so the same day in a later year reads as unchanged; a
        // stored 45 with today at 46 gives true.
        return statisticDate != Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Sends the offline count as the event value and the other three counts as arguments. The
     * counters are then reset in memory and statisticDate becomes today. Nothing is written to
     * preferences here, so the reset reaches storage only at the next persist.
     */
    private void performUTCommit() {
        TBSdkLog.d(TAG, "performUTCommit");
        Map<String, String> arg = new HashMap<>();
        arg.put(TOTAL_OP_COUNT, String.valueOf(totalOpCount));
        arg.put(SEND_FAIL_COUNT, String.valueOf(sendFailCount));
        arg.put(OP_ENQUEUE_FAIL_COUNT, String.valueOf(opEnqueueFailCount));
        UTAdapterUtil.commit(PAGE_NAME, EVENT_ID, "offlineOp", String.valueOf(offlineOpCount), null, arg);
        resetStatisticCount();
    }

    private void resetStatisticCount() {
        totalOpCount = 0;
        offlineOpCount = 0;
        sendFailCount = 0;
        opEnqueueFailCount = 0;
        statisticDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public String toString() {
        StringBuilder statisticMsg = new StringBuilder(128);
        statisticMsg.append("[OfflineRequestStatistic]: ")
                .append(TOTAL_OP_COUNT).append(":").append(totalOpCount).append(" ")
                .append(OFFLINE_OP_COUNT).append(":").append(offlineOpCount).append(" ")
                .append(SEND_FAIL_COUNT).append(":").append(sendFailCount).append(" ")
                .append(OP_ENQUEUE_FAIL_COUNT).append(":").append(opEnqueueFailCount).append(" ")
                .append(STATISTIC_DATE).append(":").append(statisticDate);
        return statisticMsg.toString();
    }
}
