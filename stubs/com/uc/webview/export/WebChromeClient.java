// Stand-in for the UC web core's browser-UI client: titles and prompts, which by default it
// leaves to the view.
package com.uc.webview.export;

public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, e result) {
        return false;
    }
}
