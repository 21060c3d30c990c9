/*
 * Declares a lookup of a boolean preference by key, with a default value.
 */
package com.alibaba.mobileim.gingko.presenter.account;

import android.content.Context;

public interface PrefsReader {
	public boolean readBoolean(Context context, String key, boolean valueDefault);
}
