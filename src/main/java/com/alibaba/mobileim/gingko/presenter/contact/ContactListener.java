/*
 * Single-method callback that receives an integer type when contact progress is reported.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

public interface ContactListener {

	void onProgress(int type);

}
