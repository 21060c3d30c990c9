/*
 * Base activity that reports page entry on resume and page exit on pause through UTWrapper. It
 * also holds a page name that subclasses set through createPage.
 */
package com.alibaba.mobileim.ui.common;

import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.channel.util.UTWrapper;

public abstract class TBSActivity extends FragmentActivity {

	protected String mPageName;
	private boolean needTBS = false;

	protected void createPage(String pageName) {
		this.mPageName = pageName;
	}

	@Override
	protected void onResume() {
		super.onResume();
		UTWrapper.pageEnter(this);
		if (needTBS) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (needTBS) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		UTWrapper.pageLeave(this);
		if (needTBS) {
		}
	}

	public boolean isNeedTBS() {
		return needTBS;
	}

	public void setNeedTBS(boolean needTBS) {
		this.needTBS = needTBS;
	}
}
