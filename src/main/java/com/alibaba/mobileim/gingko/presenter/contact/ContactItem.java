package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * Contact view with a numeric id plus visibility, blocked (blacklisted) and friend flags.
 */
public interface ContactItem extends NamedContact {

	void setId(long id);

	long getId();

	int getType();

	boolean isVisible();

	boolean isBlocked();

	String getUserId();

	boolean isFriend();
}
