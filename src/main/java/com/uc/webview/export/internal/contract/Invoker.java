package com.uc.webview.export.internal.contract;

/**
 * Generic method invoker
 */
public interface Invoker {
    /**
     * Dispatches by numeric methodId; the meaning and count of args depend on that ID.
     */
    Object invoke(int methodId, Object[] args);
}
