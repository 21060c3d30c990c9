/*
 * Declares an account session: its channel account, a login taking a DataCallback and a timeout,
 * login state, and its conversation presenter.
 */
package com.alibaba.mobileim.gingko.presenter.account;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationManager;

public interface Session {
	EgoAccount getChannel();
	public void login(final DataCallback callback, long timeout);
	public boolean isLoggedIn();
	public ConversationManager getPresenter();
}
