// Stand-in for the login SDK's data provider registry: the provider and context Login.init set.
package com.ali.user.mobile.app.dataprovider;

import android.content.Context;

public class DataProviderFactory {
    private static volatile DataProvider sDataProvider;
    private static volatile Context sContext;

    public static void setDataProvider(Context context, DataProvider provider) {
        sContext = context;
        sDataProvider = provider;
    }

    /** Never null: before Login.init it is a provider with no settings. */
    public static DataProvider getDataProvider() {
        DataProvider provider = sDataProvider;
        if (provider == null) {
            provider = new DataProvider();
            sDataProvider = provider;
        }
        return provider;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
