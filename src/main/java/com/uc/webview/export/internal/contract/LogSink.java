/*
 * Single-callback receiver that is handed each event as text.
 */
package com.uc.webview.export.internal.contract;

public interface LogSink {
    void onEvent(String text);
}
