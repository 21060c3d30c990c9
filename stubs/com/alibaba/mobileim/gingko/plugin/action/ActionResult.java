// Stand-in for the IM SDK's action result: whether the action was handled, the Intent it made and
// the data it returns.
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ActionResult {
    private boolean success;
    private Intent intent;
    private final Map<String, Object> resultMap = new HashMap<String, Object>();

    public boolean isHandled() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /** Results never ask for the SDK's transit screen. */
    public boolean isStartActivity() {
        return false;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
