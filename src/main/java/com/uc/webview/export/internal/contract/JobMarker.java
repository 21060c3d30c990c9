/*
 * Empty marker interface that adds no methods, only a type tag.
 */
package com.uc.webview.export.internal.contract;

public interface JobMarker {

}
