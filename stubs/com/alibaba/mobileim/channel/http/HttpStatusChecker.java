// Stand-in for the IM SDK's reachability probe: the HTTP status of a HEAD request, -1 on failure.
package com.alibaba.mobileim.channel.http;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpStatusChecker {
    private final String url;

    public HttpStatusChecker(String url) {
        this.url = url;
    }

    public int getStatusCode() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            try {
                return connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return -1;
        }
    }
}
