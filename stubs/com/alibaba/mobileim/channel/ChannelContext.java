// Stand-in for the IM SDK's channel: downloads a file (http, https or file URL) and reads the IM
// server's URL from the setting "im.server" (default the gateway on the loopback).
package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpChannel;
import com.alibaba.mobileim.gingko.model.d.NetworkState;

public class ChannelContext {
    private static final ChannelContext INSTANCE = new ChannelContext();
    private static final HttpChannel HTTP = new HttpChannel();

    public static ChannelContext getInstance() {
        return INSTANCE;
    }

    public static String getServerUrl() {
        return System.getProperty("im.server", "http://127.0.0.1:8089/");
    }

    public static HttpChannel getHttpChannel() {
        return HTTP;
    }

    /** The connection type of the IM context's network state. */
    public WXType.WXCommuType getCommuType() {
        NetworkState state = ImContext.getInstance().getNetworkState();
        if (state.isCommuNull()) {
            return WXType.WXCommuType.commu_null;
        }
        return state.isWifi() ? WXType.WXCommuType.commu_wifi : WXType.WXCommuType.commu_net;
    }

    /** The bytes at url, or null after callback.onError. */
    public byte[] downloadFile(String account, String url, IWxCallback callback) {
        byte[] body = HTTP.syncGet(url, null);
        if (body == null && callback != null) {
            callback.onError(-1, "download failed: " + url);
        }
        return body;
    }
}
