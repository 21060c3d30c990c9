// Stand-in for the login SDK's environment setting: which sign-in back end the SDK talks to.
package com.taobao.login4android.constants;

public enum LoginEnvType {
    /** Test ("daily") environment. */
    DEV(1),
    /** Pre-release environment. */
    PRE(2),
    /** Production environment. */
    ONLINE(3);

    private final int sdkEnvType;

    LoginEnvType(int sdkEnvType) {
        this.sdkEnvType = sdkEnvType;
    }

    /** The environment number the SDK's data provider reports (1 daily, 2 pre, 3 online). */
    public int getSdkEnvType() {
        return sdkEnvType;
    }
}
