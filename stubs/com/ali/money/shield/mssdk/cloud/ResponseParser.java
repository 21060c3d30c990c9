// Stand-in for the security-scan SDK's reply reader. A scan reply's data is
// {"results":[{"pkgName","virus","virusName","virusType","virusLevel","virusDesc","ctu",
// "genuinePkgName"}]}; an SMS-config reply's data is the config itself.
package com.ali.money.shield.mssdk.cloud;

import com.ali.money.shield.mssdk.bean.AppVirusScanInfo;
import com.alibaba.wlc.service.kgb.bean.a;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ResponseParser {

    /** Null when the data holds no result list. */
    public static List<AppVirusScanInfo> parseScanResults(JSONObject data) {
        JSONArray results = data == null ? null : data.optJSONArray("results");
        if (results == null) {
            return null;
        }
        List<AppVirusScanInfo> list = new ArrayList<AppVirusScanInfo>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            if (item == null) {
                continue;
            }
            AppVirusScanInfo info = new AppVirusScanInfo();
            info.pkgName = item.optString("pkgName", null);
            info.isVirus = item.optBoolean("virus");
            info.virusName = item.optString("virusName", null);
            info.virusType = item.optInt("virusType");
            info.virusLevel = item.optInt("virusLevel");
            info.virusDesc = item.optString("virusDesc", null);
            info.isCtu = item.optBoolean("ctu");
            info.genuinePkgName = item.optString("genuinePkgName", null);
            list.add(info);
        }
        return list;
    }

    public static a parseSmsConfig(JSONObject data) {
        if (data == null) {
            return null;
        }
        a config = new a();
        config.values = new HashMap<String, Object>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.values.put(key, data.opt(key));
        }
        return config;
    }
}
