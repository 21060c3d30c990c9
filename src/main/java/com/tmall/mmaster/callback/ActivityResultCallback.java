package com.tmall.mmaster.callback;

import android.content.Intent;

/**
 * Receives a forwarded activity result; requestCode is whatever the caller passed when starting
 * the activity.
 */
public interface ActivityResultCallback {
	/**
	 * On activity result callback
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
