// Stand-in for the web-core SDK's string helper.
package com.uc.webview.export.internal.utility;

public class StringUtils2 {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
