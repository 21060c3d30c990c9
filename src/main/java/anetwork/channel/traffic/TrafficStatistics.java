/*
 * Keeps the per-key traffic totals held in TrafficStatsHolder in ConfigStoreManager across process
 * restarts, as one JSON record per day of the year, and hands the totals of a finished day to a
 * listener. The constructor starts a background task that either restores the stored record of the
 * current day into the holder or reports an older day's record. persistStats starts a background
 * task that snapshots the holder and writes it. ITEM_DATE names the day last written, and the
 * record itself is stored under that day's number. When a write finds that ITEM_DATE is an earlier
 * day, the holder is cleared, and the snapshot is dated, reported and stored as that earlier day.
 */
package anetwork.channel.traffic;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import mtopsdk.common.util.ConfigStoreManager;
import mtopsdk.common.util.RemoteConfig;
import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

public class TrafficStatistics{

    /**
     * Store name given to every ConfigStoreManager call here; together with the
     * TRAFFIC_STATS_STORE prefix it scopes all items this class reads and writes.
     */
    private static final String MTOP_CONFIG_STORE = "MtopConfigStore";

    private static final String TRAFFIC_STATS_STORE = "TRAFFIC_STATS_STORE.";

    /**
     * Item holding the last recorded day of year as a decimal string; getLastDate turns a missing
     * or unparseable value into -1.
     */
    private static final String ITEM_DATE = "ITEM_DATE";

    /**
     * Receives each reported day's snapshot; notifyListener skips the call when this is null.
     */
    TrafficStatsListener listener;

    /**
     * Day of year, from 1 to 366; captured in the constructor and read again at the start of every
     * persist.
     */
    private int today;

    private Context context;

    /**
     * Static, so it is shared by every instance; it is replaced from RemoteConfig in the
     * constructor and after each persist, so 20 holds only until the first refresh.
     */
    public static int persistThreshold = 20;

    public TrafficStatistics(Context mContext){
        if(mContext == null){
            throw new IllegalArgumentException("[TrafficStatistics] mContext can not be null.");
        }
        // The application context lives as long as the process, so storing it does not keep an
        // Activity passed in alive.
        this.context = mContext.getApplicationContext();
        this.listener = new TrafficStatsListenerImpl();
        this.today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        refreshThreshold();

        // from persisted data
        StatsSyncTask task = new StatsSyncTask();
        // false selects recovery in doInBackground; the work runs off the calling thread, so
        // restored totals may not be in the holder yet when the constructor returns.
        task.execute(new Boolean[]{false});
    }


    public void persistStats() {
        StatsSyncTask task = new StatsSyncTask();
        task.execute(new Boolean[]{true});
    }

    /**
     * Only params[0] is read: true persists and false recovers, so it must be called with at least
     * one element.
     */
    class StatsSyncTask extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... params) {

            if (params[0]) {
                persistTrafficStats();
            } else {
                recoveryTrafficStats();
            }
            return null;
        }

    }

    private void persistTrafficStats() {
        TBSdkLog.d("ANet.TrafficStatistics","[persistTrafficStatsTask] called");
        // Reread so that a process running past midnight compares against the new day rather than
        // the day it started.
        today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        Map<String, Long> bizIdDomainStats = new HashMap<String, Long>();
        Map<String, TrafficStatsHolder.StatsItem> bizIdDomainStatsMap = TrafficStatsHolder.getBizIdDomainStats();

        // Copies each key's traffic into a plain map, so the snapshot keeps its values after
        // clearStats below.
        for (Map.Entry<String, TrafficStatsHolder.StatsItem> entry : bizIdDomainStatsMap.entrySet()) {
            bizIdDomainStats.put(entry.getKey(), entry.getValue().getTraffic());
        }


        TrafficStatsDO trafficStatsDO = new TrafficStatsDO();
        trafficStatsDO.bizIdDomainStats = bizIdDomainStats;

        int date = getLastDate(), updateDate = today;
        // Three cases: no ITEM_DATE (-1) writes today as ITEM_DATE and stores under today; a
        // stored day equal to today overwrites today's record; otherwise, with stored 100 and
        // today 101, ITEM_DATE becomes 101, the holder is cleared, and the snapshot dated 100 is
        // reported and stored under "100".
        if (date < 0 || date == today) {
            // date < 0, 代表之前未持久化
            trafficStatsDO.setDate(today);
            if (date < 0) {
                ConfigStoreManager.getInstance().saveConfigItem(context, MTOP_CONFIG_STORE, TRAFFIC_STATS_STORE, ITEM_DATE, String.valueOf(today));
            }
        } else {
            // date是历史的，直接回调，并清空本地数据
            ConfigStoreManager.getInstance().saveConfigItem(context, MTOP_CONFIG_STORE, TRAFFIC_STATS_STORE, ITEM_DATE, String.valueOf(today));
            // Runs after the copy, so the reported snapshot still carries the totals while
            // counting for today restarts from what the holder then has.
            TrafficStatsHolder.clearStats();
            trafficStatsDO.setDate(date);
            updateDate = date;
            notifyListener(trafficStatsDO);
        }

        String trafficJson = serializeToJson(trafficStatsDO);
        // serializeToJson gives "" or null on failure, and the check then skips the write, leaving
        // any earlier record for that day as it was.
        if (StringUtils.isNotBlank(trafficJson)) {
            String itemKey = String.valueOf(updateDate);
            ConfigStoreManager.getInstance().saveConfigItem(context, MTOP_CONFIG_STORE, TRAFFIC_STATS_STORE, itemKey, trafficJson);
        }
        refreshThreshold();
    }

    /**
     * After a restart, brings back today's totals or reports a past day's totals. ITEM_DATE is
     * first set to the day captured at construction, so a later persist sees that day and files
     * under it. A past day's record is only reported and stays in the store.
     */
    private void recoveryTrafficStats() {
        TBSdkLog.d("ANet.TrafficStatistics","[recoveryTrafficStatsTask] called");

        int date = getLastDate();
        // With no usable ITEM_DATE nothing is written here; the first persist then creates it.
        if (date >= 0) {
            // 持久化今天
            ConfigStoreManager.getInstance().saveConfigItem(context, MTOP_CONFIG_STORE, TRAFFIC_STATS_STORE, ITEM_DATE, String.valueOf(today));
            // 这里还需要取出历史的流量值
            String trafficStatsDOStr = ConfigStoreManager.getInstance().getConfigItem(context, MTOP_CONFIG_STORE, TRAFFIC_STATS_STORE, String.valueOf(date));
            TrafficStatsDO trafficStatsDO = null;
            try {
                if (StringUtils.isNotBlank(trafficStatsDOStr)) {
                    // A parse failure is logged and leaves the object null, so neither the report
                    // nor the restore happens.
                    trafficStatsDO = JSON.parseObject(trafficStatsDOStr, TrafficStatsDO.class);
                }
            } catch (Exception e) {
                TBSdkLog.e("ANet.TrafficStatistics","[recoveryTrafficStats] parse trafficStatsDOStr error. ---" + e.toString());
            }
            if(trafficStatsDO != null){
                if(date != today){
                    notifyListener(trafficStatsDO);
                    // stats of a previous day are only reported, not restored
                }else{// date == today
                    // restore stats into TrafficStatsHolder
                    if (trafficStatsDO.bizIdDomainStats != null) {
                        for (Map.Entry<String, Long> entry : trafficStatsDO.bizIdDomainStats.entrySet()) {
                            TrafficStatsHolder.addStats(entry.getKey(), entry.getValue().longValue());
                        }
                    }
                }
            }
        }
    }

    private void notifyListener(TrafficStatsDO trafficStatsDO){
        if(listener != null){
            listener.onStats(trafficStatsDO);
        }
    }


    /**
     * Returns -1 when the item is absent, blank or not an integer; callers treat any negative
     * value as never persisted.
     */
    private int getLastDate(){
        String itemDateValue = ConfigStoreManager.getInstance().getConfigItem(context, MTOP_CONFIG_STORE, TRAFFIC_STATS_STORE, ITEM_DATE);
        int date = -1;
        if (!StringUtils.isBlank(itemDateValue)) {
            try {
                date = Integer.parseInt(itemDateValue);
            } catch (Exception e) {
                TBSdkLog.e("ANet.TrafficStatistics","[parseLastDate] parse mLastDateStr error ---", e);
            }
        }
        return date;
    }

    /**
     * Returns "" for null input and null when fastjson throws; persistTrafficStats skips both.
     */
    private String serializeToJson(TrafficStatsDO trafficStatsDO) {
        if (trafficStatsDO == null) {
            return "";
        }
        String json = null;
        try {
            json = JSON.toJSONString(trafficStatsDO);
        } catch (Exception e) {
            TBSdkLog.e("ANet.TrafficStatistics","[serializeToJson] Serialieze TrafficStatsDO to Json error . ---" + e.toString());
        }
        return json;
    }


    /**
     * Called at construction and after each persist, so a RemoteConfig change takes effect at the
     * next write.
     */
    private void refreshThreshold(){
        persistThreshold = RemoteConfig.getInstance().persistTrafficThreshold;
    }



    /**
     * The stored JSON record and the listener payload: the day of year the totals belong to, and
     * the traffic per key.
     */
    static class TrafficStatsDO implements Serializable{
        private static final long serialVersionUID = 826010711592549463L;

        private int date;
        public Map<String, Long> bizIdDomainStats = null;


        public int getDate(){
            return date;
        }

        public void setDate(int snapShotDate) {
            this.date = snapShotDate;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("TrafficStatsDO [");
            sb.append(" date=").append(date);
            sb.append(", bizIdDomainStats=").append(bizIdDomainStats);
            sb.append("]");
            return sb.toString();
        }

        /**
         * True only when the date is non-negative and the map holds at least one entry; a record
         * with the default date 0 and one entry passes.
         */
        public boolean isValid(){
            return (date >= 0 && bizIdDomainStats != null && !bizIdDomainStats.isEmpty());
        }
    }

    /**
     * Called with one day's snapshot whenever persist or recovery finds a day other than the
     * current one.
     */
    interface TrafficStatsListener{
        public void onStats(TrafficStatsDO trafficStatsDO);
    }

}
