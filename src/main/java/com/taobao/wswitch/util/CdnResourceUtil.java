/*
 * Fetches a text resource from the CDN synchronously and decodes it. syncCdnResource expands a
 * path that starts with "/" into a full URL on one of two CDN hosts, chosen by the container's
 * mIsPrd flag. syncCDN sends the request and turns the reply into a string, using the charset
 * picked by getContentType. The return value tells outcomes apart. It is null for a blank URI, no
 * response, a non-200 status or an exception. It is an empty string for a 200 whose body is
 * missing or too large.
 */
package com.taobao.wswitch.util;

import anetwork.channel.b_2;
import anetwork.channel.entity.d;
import anetwork.channel.h;
import anetwork.channel.http.b;
import anetwork.channel.i;

import com.taobao.wswitch.business.ConfigContainer;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class CdnResourceUtil {

    /**
     * 通过cdn获取资源
     *
     * @param uri cdn资源路径
     */
    public static String syncCdnResource(String uri, String monitorKey) {
        LogUtil.Logd("ConfigContainer", "[CdnResourceUtil] syncCdnResource start ");
        String result = null;
        if (StringUtils.isBlank(uri)) {
            return result;
        } else {
            LogUtil.Logi("ConfigContainer", "[CdnResourceUtil] syncCdnResource url:" + uri);
            // Only paths starting with "/" are expanded; any other URI is used as given.
            if (uri.startsWith("/")) {
                if (ConfigContainer.getInstance().mIsPrd) {
                    uri = "http://gw.static-cdn.example/tfscom/" + uri;
                } else {
                    // The host number is picked at random from 1 to 4, spreading requests across
                    // those hosts.
                    uri = String.format("http://img%d.daily.test-cdn.example/tfscom" + uri,
                            Math.abs(new Random().nextInt()) % 4 + 1);
                }
            }
            result = syncCDN(uri, monitorKey);
        }
        return result;
    }

    private static String syncCDN(String uri, String monitorKey) {
        LogUtil.Logd("ConfigContainer", "[CdnResourceUtil] syncCDN start ");
        String result = null;
        if (StringUtils.isBlank(uri)) {
            return result;
        } else {
            LogUtil.Logi("ConfigContainer", "[CdnResourceUtil] syncCDN url:" + uri);
            try {
                b_2 httpConnector = new b(ConfigContainer.getInstance().mGlobalContext);
                h httpRequest = new d(uri);
                // Tagged with business id 4097, the same value ConfigTokenRequest uses.
                httpRequest.setBizId(4097);
                i networkResponse = httpConnector.syncSend(httpRequest, null);
                // request failed
                if (networkResponse == null) {
                    // No response counts as a failure: it is logged and reported under the monitor
                    // key, and the result stays null.
                    LogUtil.Loge("ConfigContainer",
                            "get content by http error,result is null!url:" + uri);
                    UserTrackUtil.log("Page_ConfigCenter", 66402, monitorKey, null, uri, null);
                } else if (networkResponse.getStatusCode() == 200) { // status == 200
                    // Set before decoding, so a 200 never returns null. A body that is null or
                    // exceeds 20480 bytes leaves the result empty.
                    result = "";
                    if (networkResponse.getBytedata() != null && networkResponse.getBytedata().length <= 20480) {
                        LogUtil.Logw("ConfigContainer", "" + networkResponse.getConnHeadFields());
                        result = new String(networkResponse.getBytedata(), getContentType(networkResponse));
                        LogUtil.Logd("ConfigContainer", "content:" + result);
                    }
                } else {
                    // Any other status is reported with its code and description, and the result
                    // stays null.
                    String detail = networkResponse.getStatusCode() + "::" + networkResponse.getDesc();
                    LogUtil.Loge("ConfigContainer",
                            "get content from cdn failed! url:" + uri + ",detail:" + detail);
                    UserTrackUtil.commitFail(monitorKey, detail, uri);
                }
            } catch (Exception e) {
                LogUtil.Loge("ConfigContainer",
                        "get content from cdn exception,url:" + uri + ",detail:", e);
            }
        }
        return result;
    }

    /**
     * 获取文本编码格式
     */
    private static String getContentType(i networkResponse) {
        String contentType = null;
        Map<String, List<String>> headerMap = networkResponse.getConnHeadFields();
        List<String> list = headerMap.get("Content-Type");
        if (list != null && list.size() == 1) {
            contentType = list.get(0);
        }
        String result;
        if (contentType == null) {
            result = "GBK";
        } else {
            // Matching is case-insensitive and by substring, and both gb2312 and gbk map to GBK.
            if (contentType.toLowerCase().indexOf("gb2312") >= 0) {
                result = "GBK";
            } else if (contentType.toLowerCase().indexOf("gbk") >= 0) {
                result = "GBK";
            } else if (contentType.toLowerCase().indexOf("utf-8") >= 0) {
                result = "UTF-8";
            } else {
                result = "GBK";
            }
        }
        return result;
    }
}
