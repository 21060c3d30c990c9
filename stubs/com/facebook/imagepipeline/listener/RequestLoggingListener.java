// Stand-in for the image library's logging listener: logs each image request.
package com.facebook.imagepipeline.listener;

import com.facebook.common.logging.FLog;

public class RequestLoggingListener implements RequestListener {

    @Override
    public void onRequestStart(String uri) {
        FLog.v("RequestLoggingListener", "start " + uri);
    }

    @Override
    public void onRequestSuccess(String uri) {
        FLog.v("RequestLoggingListener", "success " + uri);
    }

    @Override
    public void onRequestFailure(String uri, Throwable throwable) {
        FLog.w("RequestLoggingListener", "failure " + uri + ": " + throwable);
    }
}
