// Stand-in for the older security box SDK's static data store (the app keys kept in the box).
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {

    String getAppKeyByIndex(int index);
}
