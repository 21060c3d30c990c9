/*
 * Network helpers: a connectivity check, plus image URL rewriting. CDN images get a size-limited
 * variant from the image strategy library, and scheme-relative URLs become http ones.
 */
package com.tmall.mmaster.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.taobao.tao.util.ImageStrategyDecider;

public class NetUtils {

    /**
     * Returns true only when an active network exists, reports connected and has state CONNECTED.
     * Any exception is logged and gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager manger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manger != null) {
                NetworkInfo networkInfo = manger.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.log("error", e.toString());
        }
        return false;
    }

    /**
     * 给图片地址加上压缩尺寸，减少带宽，加快加载速度
     */
    public static Uri getImageUri(String origUrl, int maxWidth) {
        // The size rewrite runs first and normalization second. The log lines fire whenever the
        // final URL differs, so a "//" prefix alone triggers them.
        String resultUrl = normalizeUrl(decideImageUrl(origUrl, maxWidth));

        //测试输出转过的url
        if (!resultUrl.equals(origUrl)) {
            LogUtils.log("UriUtils", "source img=" + origUrl);
            LogUtils.log("UriUtils", "dest img=" + resultUrl);
        }
        return Uri.parse(resultUrl);
    }

    private static String decideImageUrl(String origUrl, int maxWidth) {
        String result = origUrl;
        // Only URLs containing the CDN host suffix are rewritten, and maxWidth is passed as both
        // width and height.
        if (origUrl.contains(".cdn.example")) {
            result = ImageStrategyDecider.decideUrl(origUrl, maxWidth, maxWidth, null);
        }
        return result;
    }

    /**
     * 将以//开头的字符串全部添加上http:前缀
     */
    public static String normalizeUrl(String url) {
        String result = url;
        // Any other form passes through unchanged; a null url throws NullPointerException.
        if (url.startsWith("//")) {
            result = "http:" + url;
        }
        return result;
    }
}
