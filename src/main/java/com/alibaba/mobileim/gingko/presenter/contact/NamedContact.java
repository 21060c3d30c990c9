/*
 * Extends ContactInfo, redeclaring its getShowName method without adding new members.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.contact.ContactInfo;

public interface NamedContact extends ContactInfo {

	@Override
	String getShowName();
}
