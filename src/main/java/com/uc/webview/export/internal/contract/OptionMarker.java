/*
 * Empty marker interface: implementers get a type tag, no behavior.
 */
package com.uc.webview.export.internal.contract;

public interface OptionMarker {

}
