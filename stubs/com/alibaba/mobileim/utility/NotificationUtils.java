// Stand-in for the IM SDK's toast helper.
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.widget.Toast;

public class NotificationUtils {

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
