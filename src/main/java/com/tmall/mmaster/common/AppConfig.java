package com.tmall.mmaster.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.tmall.mmaster.application.MasterApplication;

/**
 * Settings of the older ("homecenter") screens: the server config that ConfigDTO receives from
 * homecenter.app.config is kept in the "app_config" preferences, and the network timeouts their
 * direct Mtop calls use.
 */
public class AppConfig {

    /**
     * Milliseconds: 10 s to connect and 15 s waiting for data.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int SOCKET_TIMEOUT = 15 * 1000;

    public static int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    public static int getSocketTimeout() {
        return SOCKET_TIMEOUT;
    }

    /**
     * Each save is its own apply(): the new value is visible in memory at once and written to disk
     * in the background.
     */
    public static void saveViewBanner(boolean viewBanner) {
        edit().putBoolean("viewBanner", viewBanner).apply();
    }

    public static void saveBannerUrl(String bannerUrl) {
        edit().putString("bannerUrl", bannerUrl).apply();
    }

    public static void saveBannerLink(String bannerLink) {
        edit().putString("bannerLink", bannerLink).apply();
    }

    /**
     * @param locationTime 定位时间间隔 (ms)
     */
    public static void saveLocationTime(int locationTime) {
        edit().putInt("locationTime", locationTime).apply();
    }

    /**
     * @param locationDistance 定位距离间隔
     */
    public static void saveLocationDistance(float locationDistance) {
        edit().putFloat("locationDistance", locationDistance).apply();
    }

    /**
     * A fresh Editor per call, so MasterApplication.getInstance() must already be set before any
     * save.
     */
    private static SharedPreferences.Editor edit() {
        return MasterApplication.getInstance().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit();
    }
}
