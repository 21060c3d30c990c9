// Stand-in for the UC web core's answer to a JavaScript prompt (obfuscated name), on the
// platform's JsPromptResult.
package com.uc.webview.export;

import android.webkit.JsPromptResult;

public class e {
    private final JsPromptResult mResult;

    e(JsPromptResult result) {
        mResult = result;
    }
}
