// Stand-in for the security box SDK's static data store (the app keys kept in the box).
package com.alibaba.wireless.security.open.staticdatastore;

public interface IStaticDataStoreComponent {

    String getAppKeyByIndex(int index, String authCode);
}
