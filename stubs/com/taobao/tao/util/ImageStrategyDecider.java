// Stand-in for the image CDN's URL strategy: there is no resizing CDN here, so every url is
// returned as it is.
package com.taobao.tao.util;

public class ImageStrategyDecider {

    public static String decideUrl(String url, Integer width, Integer height, Object config) {
        return url;
    }
}
