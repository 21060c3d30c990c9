// Stand-in for the remote-log SDK's log calls: the parts joined into one android.util.Log line.
package com.taobao.tao.log;

import android.util.Log;

public class TLog {

    public static void logi(String tag, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        Log.i(tag, sb.toString());
    }
}
