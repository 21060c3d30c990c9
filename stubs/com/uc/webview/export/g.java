// Stand-in for the UC web core's certificate-error handler (obfuscated name), on the platform's
// SslErrorHandler: a() goes on to the page, b() stops.
package com.uc.webview.export;

import android.webkit.SslErrorHandler;

public class g {
    private final SslErrorHandler mHandler;

    g(SslErrorHandler handler) {
        mHandler = handler;
    }

    public void a() {
        mHandler.proceed();
    }

    public void b() {
        mHandler.cancel();
    }
}
