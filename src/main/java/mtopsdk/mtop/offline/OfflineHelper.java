/*
 * Decides whether an MTOP call should be handled offline. An API qualifies only when its cache
 * config entry, found by the request key, has offlineOp set. A qualifying call is then offline
 * only when the network status is NO. Each qualifying check adds to the total counter in
 * OfflineRequestStatistic, and each one that also finds no network adds to the offline counter.
 */
package mtopsdk.mtop.offline;

import anetwork.channel.http.NetworkStatusHelper;

import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.cache.config.CacheConfigManager;
import mtopsdk.mtop.cache.domain.ApiCacheDo;

public class OfflineHelper {
    public static boolean isNeedOffline(MtopProxy mtopProxy) {
        boolean isNeedOffline = false;
        if (isApiSupportOffline(mtopProxy)) {
            OfflineRequestStatistic.getInstance().onTotalOpCount();
            if (isNetworkOffline()) {
                OfflineRequestStatistic.getInstance().onOfflineOpCount();
                isNeedOffline = true;
            }
        }
        return isNeedOffline;
    }

    public static boolean isNetworkOffline() {
        return NetworkStatusHelper.getNetworkStatus() == NetworkStatusHelper.NetworkStatus.NO;
    }

    private static boolean isApiSupportOffline(MtopProxy mtopProxy) {
        ApiCacheDo apiCacheDo = CacheConfigManager.getInstance().getApiCacheDoByKey(mtopProxy.getMtopRequest().getKey());
        return apiCacheDo != null && apiCacheDo.offlineOp;
    }

    public static boolean isNetworkRecover(NetworkStatusHelper.NetworkStatus preNetworkStatus, NetworkStatusHelper.NetworkStatus curNetworkStatus) {
        // Compares enum ordinals against NO, so any status declared at or before NO counts as down
        // and any declared after it counts as up; only a move from down to up returns true.
        return (preNetworkStatus.ordinal() <= NetworkStatusHelper.NetworkStatus.NO.ordinal() && curNetworkStatus.ordinal() > NetworkStatusHelper.NetworkStatus.NO.ordinal());
    }
}
