// Stand-in for the web-core SDK's extension type (a web view's extra features).
package com.uc.webview.export.extension;

public interface ExtensionProvider {
}
