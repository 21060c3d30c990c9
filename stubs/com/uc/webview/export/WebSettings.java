// Stand-in for the UC web core's settings, under their obfuscated names, on the platform
// WebView's settings. The callers' comments name a (cache mode), b (database path), c (file
// access), d (JavaScript; with a String, the user agent), e (database), h (universal access from
// file URLs) and i (DOM storage); f, g and k are named nowhere, and the stand-in ignores them.
package com.uc.webview.export;

public class WebSettings {
    private final android.webkit.WebSettings mSettings;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    public void a(int cacheMode) {
        mSettings.setCacheMode(cacheMode);
    }

    public void b(String databasePath) {
        mSettings.setDatabasePath(databasePath);
    }

    public void c(boolean allowFileAccess) {
        mSettings.setAllowFileAccess(allowFileAccess);
    }

    public void d(boolean javaScriptEnabled) {
        mSettings.setJavaScriptEnabled(javaScriptEnabled);
    }

    public void d(String userAgent) {
        mSettings.setUserAgentString(userAgent);
    }

    public void e(boolean databaseEnabled) {
        mSettings.setDatabaseEnabled(databaseEnabled);
    }

    public void f(boolean flag) {
    }

    public void g(boolean flag) {
    }

    public void h(boolean allow) {
        mSettings.setAllowUniversalAccessFromFileURLs(allow);
    }

    public void i(boolean domStorageEnabled) {
        mSettings.setDomStorageEnabled(domStorageEnabled);
    }

    public void k(boolean flag) {
    }

    public String getUserAgentString() {
        return mSettings.getUserAgentString();
    }
}
