// Stand-in for the analytics core's network-change listener (obfuscated name): told the new
// access type ("Wi-Fi", "2G", ...) and subtype when the connection changes.
package com.alibaba.analytics.core.network;

import android.content.Context;

public interface a {

    void onConnectionChange(Context context, String access, String accessSubType);
}
