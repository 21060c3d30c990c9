// Stand-in for the IM SDK's shared handler: it runs on the main thread.
package com.alibaba.mobileim.channel;

import android.os.Handler;
import android.os.Looper;

public class HandlerManager {
    private static HandlerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HandlerManager getInstance() {
        if (instance == null) {
            instance = new HandlerManager();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
