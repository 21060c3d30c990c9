// Stand-in for the config centre's receipt set-up: receipts go through the gateway client, which
// needs none.
package com.taobao.wswitch.util;

import android.content.Context;

public class ReceiptUtil {

    public static void init(Context context, String appKey) {
    }
}
