// Stand-in for the remote-config SDK: keeps its settings, fetches no remote config.
package com.taobao.orange;

import android.content.Context;

public class OrangeConfig {

    private static final OrangeConfig INSTANCE = new OrangeConfig();

    private OConfig config;

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OConfig config) {
        this.config = config;
    }
}
