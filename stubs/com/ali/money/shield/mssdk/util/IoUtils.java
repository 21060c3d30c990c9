// Stand-in for the security-scan SDK's stream helper: closes quietly.
package com.ali.money.shield.mssdk.util;

import java.io.Closeable;

public class IoUtils {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
