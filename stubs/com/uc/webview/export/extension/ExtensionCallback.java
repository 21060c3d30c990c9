// Stand-in for the web-core SDK's extension callback type.
package com.uc.webview.export.extension;

public interface ExtensionCallback {
}
