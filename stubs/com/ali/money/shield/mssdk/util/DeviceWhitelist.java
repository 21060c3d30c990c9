// Stand-in for the security-scan SDK's device whitelist: {board, model, release} entries (none
// shipped here) and the flag InitTask sets when this device matches one.
package com.ali.money.shield.mssdk.util;

public class DeviceWhitelist {

    public static String[][] entries = new String[0][];

    public static volatile boolean whitelisted = false;
}
