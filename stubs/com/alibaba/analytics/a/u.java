// Stand-in for the analytics core's string helper (obfuscated name).
package com.alibaba.analytics.a;

public class u {

    /** True for null or empty. */
    public static boolean e(String s) {
        return s == null || s.length() == 0;
    }
}
