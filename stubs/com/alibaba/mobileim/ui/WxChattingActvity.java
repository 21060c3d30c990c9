// Stand-in for the IM SDK's chat screen, which the IM notification opens: this app has no chat
// screen of its own, so it closes at once.
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.os.Bundle;

public class WxChattingActvity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
