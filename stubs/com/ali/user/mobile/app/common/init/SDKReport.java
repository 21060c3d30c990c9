// Stand-in for the login SDK's device report to the account server; the stand-in has no such
// server, so it reports nothing.
package com.ali.user.mobile.app.common.init;

public class SDKReport {
    private static final SDKReport INSTANCE = new SDKReport();

    public static SDKReport getInstance() {
        return INSTANCE;
    }

    public void reportAlipayInfo() {
    }
}
