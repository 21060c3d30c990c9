// Stand-in for the IM SDK's transit screen: starts the target Intent for a result and broadcasts
// that result ("action_callback") to the waiting action executor.
package com.alibaba.mobileim.gingko.plugin.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActionTransActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent target = getIntent().getParcelableExtra("target_intent");
        if (target == null) {
            finish();
            return;
        }
        startActivityForResult(target, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent callback = new Intent("action_callback");
        callback.putExtra("callback_code", resultCode);
        callback.putExtra("callback_data", data);
        sendBroadcast(callback);
        finish();
    }
}
