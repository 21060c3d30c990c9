// Stand-in for the IM SDK's chat and conversation-list screens, which the IM notification and the
// message centre open: the app holds neither, so it closes at once.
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
