/*
 * Receives registration and unregistration events, each identified by a name and given a Context.
 */
package com.alibaba.tcms.d;

import android.content.Context;

public interface EventCallback {
	public void onRegister(Context context, String regName);
	public void onUnregister(Context context, String regName);
}
