// Stand-in for the config centre's freshness checks.
package com.taobao.wswitch.util;

import com.taobao.wswitch.model.ValidConfig;

public class VersionUtil {

    /** A cached config still at no version (its last update failed) counts as missing. */
    public static boolean isCurVersionMiss(ValidConfig config) {
        return config == null || config.getVersion() <= 0;
    }

    /** Something stored at lastUpdateTime and kept for cacheTime ms has expired by now. */
    public static boolean isCurVersionMiss(long lastUpdateTime, long now, long cacheTime) {
        return now - lastUpdateTime >= cacheTime;
    }
}
