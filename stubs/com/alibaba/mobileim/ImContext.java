// Stand-in for the IM SDK's context: the application, its network state, and the resources and
// class loader of the SDK, which here are the app's own (so none are swapped in).
package com.alibaba.mobileim;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.mobileim.channel.constant.WXType.WXCommuType;
import com.alibaba.mobileim.gingko.model.d.NetworkState;

public class ImContext {
    private static ImContext instance;

    private final NetworkState networkState = new NetworkState();

    /** Created on first use; the network state starts from the connection active then. */
    public static synchronized ImContext getInstance() {
        if (instance == null) {
            instance = new ImContext();
            instance.networkState.setCommuType(currentCommuType(getContext()));
        }
        return instance;
    }

    /** The application (the app does not initialise the SDK, so it is asked of the framework). */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public static Resources getResources() {
        return null;
    }

    public static ClassLoader getClassLoader() {
        return null;
    }

    public NetworkState getNetworkState() {
        return networkState;
    }

    private static WXCommuType currentCommuType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return WXCommuType.commu_null;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WXCommuType.commu_wifi : WXCommuType.commu_net;
    }
}
