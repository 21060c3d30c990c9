// Stand-in for the analytics SDK's page tracker of activities: remembers the page in view and its
// properties, sends nothing.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTPageHitHelper {
    private static final UTPageHitHelper INSTANCE = new UTPageHitHelper();

    private Object currentPage;
    private final Map<String, String> pageProperties = new HashMap<String, String>();

    public static UTPageHitHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void pageAppear(Object page) {
        currentPage = page;
        pageProperties.clear();
    }

    public synchronized void pageDisAppear(Object page) {
        if (page == currentPage) {
            currentPage = null;
            pageProperties.clear();
        }
    }

    public synchronized void updatePageProperties(Map<String, String> properties) {
        pageProperties.putAll(properties);
    }
}
