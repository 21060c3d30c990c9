/*
 * Builds the query-page URL for a medicine barcode. It accepts only non-empty codes that the
 * analyzer classes as medicine codes, picks the debug or production page from the global config,
 * merges the tracking parameters with the barcode and a type code, logs the scan, and passes the
 * page and parameters to the shared URL builder.
 */
package com.taobao.ma.bar.business.api;

import com.taobao.ma.analyze.helper.MaAnalyzeHelper;
import com.taobao.ma.bar.business.helper.MaBarBusinessHelper;
import com.taobao.ma.common.usertrack.UTLogger;
import com.taobao.ma.core.Ma;
import com.taobao.ma.util.StringUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MaBarMedicineAPI {
    /**
     * 药品条形码信息query接口。
     *<p>
     * 对于药品条形码，返回药品query查询结果页的url地址，否则返回null。<br>
     * 此函数仅仅提供查询时所使用的url地址，adapter需自行在控件上使用。<br>
     * </p>
     * @param  barcode - (必须)条形码文本
     * @return 查询时所使用的url地址。
     */
    public static String getMedicinePageUrl(String barcode) {
        if (!StringUtils.isEmpty(barcode) && MaAnalyzeHelper.isMedicineCode(barcode)) {
            String url = "http://h5.m.taobao.com/qrbuy/sdk.html";
            if (Ma.getMaConfig().isDebug){
                url = "http://h5.wapa.taobao.com/qrbuy/sdk.html";
            }
            // Insertion order is kept, so the tracking entries come first. The barcode and type
            // are put afterwards and so replace any tracking keys with the same names.
            Map<String, String> params = Collections.synchronizedMap(new LinkedHashMap<String, String>());
            params.putAll(Ma.getUtMap());
            params.put("barcode", barcode);
            // Type 2 marks a medicine query. The shopping lookup sends 1 to the same page.
            params.put("type", "2");

            UTLogger.userTrack("barcode", barcode);

            return MaBarBusinessHelper.buildUrl(url, params);
        }

        // Empty or non-medicine barcodes give null, so callers must check before loading.
        return null;
    }
}
