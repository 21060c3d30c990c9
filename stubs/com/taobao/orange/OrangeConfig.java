// Stand-in for the remote-config SDK: fetches no remote config.
package com.taobao.orange;

import android.content.Context;

public class OrangeConfig {

    private static final OrangeConfig INSTANCE = new OrangeConfig();

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OConfig config) {
    }
}
