/*
 * Minimal store contract: write int, string or boolean values by key, and query presence.
 */
package com.uc.webview.export.internal.contract;

public interface KeyValueStore {
    void putInt(String key,int value);
    void putString(String key,String value);
    void putBoolean(String key,boolean value);
    boolean contains(String key);
}
