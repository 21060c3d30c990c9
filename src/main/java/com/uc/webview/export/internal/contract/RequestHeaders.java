/*
 * Exposes a request's headers as a map from name to value.
 */
package com.uc.webview.export.internal.contract;

import java.util.Map;

public interface  RequestHeaders{
    Map<String, String> getHeaders();
}
