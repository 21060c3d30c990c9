/*
 * Receiver for a response. It takes a status code, headers with a list of values per name, body
 * data passed as a buffer plus length, and close or error reporting. It also answers state and
 * readiness queries and receives message and request callbacks.
 */
package com.uc.webview.export.internal.contract;

import java.util.List;
import java.util.Map;

public interface ResponseListener {

    int getState();

    void setStatus(int resp_code);

    void setHeaders(Map<String, List<String>> map);

    void write(byte[] data, int len);

    void close();

    void onError(int resp_code, int category, int errorCode, String errorMsg);

    boolean isReady();

    void onMessage(int code, String param);

    void onRequest(RequestHeaders request);
}
