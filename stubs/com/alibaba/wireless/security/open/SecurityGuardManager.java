// Stand-in for the security box SDK: no native box; initialisation always succeeds and the
// static data store hands out app keys from settings.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

public class SecurityGuardManager {

    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();

    private static final IInitializeComponent INITIALIZER = new IInitializeComponent() {
        @Override
        public int initialize(Context context) throws SecException {
            return 0;
        }
    };

    /**
     * App key number {@code index} is the system property "securityguard.appkey.<index>";
     * an unset index gives null.
     */
    private final IStaticDataStoreComponent staticDataStore = new IStaticDataStoreComponent() {
        @Override
        public String getAppKeyByIndex(int index, String authCode) {
            return System.getProperty("securityguard.appkey." + index);
        }
    };

    public static IInitializeComponent getInitializer() {
        return INITIALIZER;
    }

    public static SecurityGuardManager getInstance(Context context) throws SecException {
        return INSTANCE;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return staticDataStore;
    }
}
