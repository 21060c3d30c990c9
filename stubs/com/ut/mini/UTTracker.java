// Stand-in for the analytics SDK's page tracker: remembers the page in view, sends nothing.
package com.ut.mini;

import java.util.Map;

public class UTTracker {

    private Object currentPage;
    private String currentPageName;

    public void pageAppear(Object page) {
        pageAppear(page, null);
    }

    public void pageAppear(Object page, String pageName) {
        currentPage = page;
        currentPageName = pageName;
    }

    public void pageDisAppear(Object page) {
        if (page == currentPage) {
            currentPage = null;
            currentPageName = null;
        }
    }

    public void pageAppearDonotSkip(Object page, String pageName) {
        pageAppear(page, pageName);
    }

    /** The page is left out of the page tracking. */
    public void skipPage(Object page) {
        if (page == currentPage) {
            currentPage = null;
            currentPageName = null;
        }
    }

    public void send(Map<String, String> hit) {
    }
}
