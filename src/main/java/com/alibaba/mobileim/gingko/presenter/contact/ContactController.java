/*
 * Contract for loading contact profiles asynchronously, looking up one contact, and registering
 * progress listeners.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.channel.callback.DataCallback;

import java.util.List;

public interface ContactController {

	void loadContacts(List<String> userids,DataCallback callback);
	
	ContactItem getContact(String userId);
	
	void addListener(ContactListener listener);
}
