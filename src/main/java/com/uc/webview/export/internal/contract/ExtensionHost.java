/*
 * Extends Invoker's generic invoke with access to an ExtensionProvider and a settable
 * ExtensionCallback.
 */
package com.uc.webview.export.internal.contract;

import com.uc.webview.export.extension.ExtensionCallback;
import com.uc.webview.export.extension.ExtensionProvider;

public interface ExtensionHost extends Invoker{
    public ExtensionProvider getExtension();

    public void setExtensionCallback(ExtensionCallback callback);
}
