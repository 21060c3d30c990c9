// Stand-in for the IM SDK's constant types; only the connection types.
package com.alibaba.mobileim.channel.constant;

public class WXType {

    public enum WXCommuType {
        commu_null,
        commu_wifi,
        /** Any other connection (mobile, ethernet). */
        commu_net
    }
}
