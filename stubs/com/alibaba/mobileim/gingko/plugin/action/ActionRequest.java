// Stand-in for the IM SDK's action request: the action string, its context and how to run it.
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;

public class ActionRequest {
    private String action;
    private Context context;
    private boolean startForResult;
    private Object extra;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Always run on the caller's thread. */
    public boolean isAsync() {
        return false;
    }

    public boolean isStartForResult() {
        return startForResult;
    }

    public void setStartForResult(boolean startForResult) {
        this.startForResult = startForResult;
    }

    public Object getExtra() {
        return extra;
    }
}
