// Stand-in for the push SDK's string helper.
package org.android.agoo.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
