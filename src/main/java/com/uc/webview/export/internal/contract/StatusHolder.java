/*
 * Holds one process-wide public static counter that starts at zero.
 */
package com.uc.webview.export.internal.contract;

public class StatusHolder {
    public static int count = 0;
}
