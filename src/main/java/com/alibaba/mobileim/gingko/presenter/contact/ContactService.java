/*
 * Adapts the contact-info provider API to the login manager: ids from callers get the manager's
 * extra-info string prepended, then go to its chat manager for loading or lookup. Until
 * setPresenter is called, fetches fail through the callback with code 2 and lookups return null.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactInfoProvider;
import com.alibaba.mobileim.gingko.presenter.account.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class ContactService extends ContactInfoProvider {

	private LoginManager presenter;
	
	public void setPresenter(LoginManager presenter) {
		this.presenter = presenter;
	}

	@Override
	public void fetchContacts(List<String> userids, DataCallback callback) {
		if(presenter != null){
			// ids are passed on with the presenter's prefix
			List<String> realids = new ArrayList<String>();
			// For example, a prefix "ab" and an id "x" give "abx".
			for(String cid:userids){
				String userId = presenter.getExtraInfo()+cid;
				realids.add(userId);
			}
			presenter.getChatManager().loadContacts(realids, callback);
		}else{
			if (callback != null) {
				callback.onError(2, "账号未登录");
			}
		}
	}

	@Override
	public ContactInfo getContactInfo(String userId) {
		if(presenter != null){
			userId =  presenter.getExtraInfo()+userId;
			return presenter.getChatManager().getContact(userId);
		}
		return null;
	}

}
