/*
 * Adapts a BaseContact built from a long user id to Person: the nick serves as both nick and show
 * name, getUserId returns the short form produced by AccountUtils, and the app key and avatar path
 * are fixed as null and empty.
 */
package com.alibaba.mobileim.gingko.model.e;

import com.alibaba.mobileim.channel.itf.model.BaseContact;
import com.alibaba.mobileim.channel.util.AccountUtils;

public class Contact extends BaseContact implements Person {
	public Contact(String userId) {
		setLongUserId(userId);
	}

	public String getNickName() {
		return getNick();
	}

	@Override
	public String getUserId() {
		return AccountUtils.getShortUserId(getLongUserId());
	}

	@Override
	public String getAppKey() {
		return null;
	}

	@Override
	public String getAvatarPath() {
		return "";
	}

	@Override
	public String getShowName() {
		return this.getNickName();
	}

}
