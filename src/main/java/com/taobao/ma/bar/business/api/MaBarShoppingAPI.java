/*
 * Builds the landing-page URL for any non-empty barcode. It uses the same page choice, parameter
 * merge and scan logging as the medicine query, but skips the medicine-code check and sends type
 * 1.
 */
package com.taobao.ma.bar.business.api;

import com.taobao.ma.bar.business.helper.MaBarBusinessHelper;
import com.taobao.ma.common.usertrack.UTLogger;
import com.taobao.ma.core.Ma;
import com.taobao.ma.util.StringUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MaBarShoppingAPI {


    /*
	 * 扫描码连接商品信息API
	 */
    public static String getLandingPageUrl(String barcode) {
        if(StringUtils.isEmpty(barcode)){
            // Null and empty barcodes are rejected here, before any tracking or logging happens.
            return null;
        }
        String urlString="http://h5.m.taobao.com/qrbuy/sdk.html";
        if (Ma.getMaConfig().isDebug){
            urlString = "http://h5.wapa.taobao.com/qrbuy/sdk.html";
        }

        Map<String, String> params = Collections.synchronizedMap(new LinkedHashMap<String, String>());
        params.putAll(Ma.getUtMap());
        // These are put after the tracking map, so they win over any same-named tracking keys.
        params.put("barcode", barcode);
        params.put("type","1");

        UTLogger.userTrack("barcode", barcode);

        return MaBarBusinessHelper.buildUrl(urlString, params);
    }
}
