// Stand-in for the IM SDK's entry point: hands out one IM kit per account type. Nothing to
// initialise, no network.
package com.alibaba.mobileim;

import java.util.EnumMap;
import java.util.Map;

public class WXAPI {
    private static final Map<YWAccountType, YWIMKit> kits = new EnumMap<YWAccountType, YWIMKit>(YWAccountType.class);

    /** The same kit for every call with one account type, for the life of the process. */
    public static synchronized YWIMKit getIMKitInstance(YWAccountType accountType) {
        YWIMKit kit = kits.get(accountType);
        if (kit == null) {
            kit = new YWIMKit();
            kits.put(accountType, kit);
        }
        return kit;
    }
}
