// Stand-in for the IM SDK's channel modes; only OpenIM's app id.
package com.alibaba.mobileim.channel.constant;

public enum ChannelMode {
    OpenIm(1);

    public final int appId;

    ChannelMode(int appId) {
        this.appId = appId;
    }
}
