/*
 * Holds contacts in memory keyed by user id in a concurrent map, and can preload them from the
 * contacts provider for one account.
 */
package com.alibaba.mobileim.gingko.presenter.contact.cache;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.gingko.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.c.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.ContactsContract;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactCache {

	/**
	 * ConcurrentHashMap rejects null keys, so getContact and addContact throw NullPointerException
	 * for a null user id.
	 */
	private Map<String, Contact> contacts = new ConcurrentHashMap<String, Contact>();

	private String accountId;

	public ContactCache(String accountId) {
		this.accountId = accountId;
	}

	public Contact getContact(String userId) {
		return contacts.get(userId);
	}

	public void addContact(Contact contact) {
		this.contacts.put(contact.getUserId(), contact);
	}

	public void loadFromDatabase(Context context, EgoAccount account) {
		Cursor c = null;
		try {
			// Reads at most 200 rows, newest lastUpdateProfile first; e.g. with 500 stored
			// contacts, the 300 least recently updated are not loaded.
			c = DataBaseUtils.query(context, ContactsContract.Contacts.CONTENT_URI, account.getLoginId(), null, null, null, "lastUpdateProfile desc limit " + 0 + "," + 200);
			if (c != null) {
				while (c.moveToNext()) {
					String userId = c.getString(c.getColumnIndex("userId"));
					// Rows without a user id are skipped.
					if (TextUtils.isEmpty(userId) == false) {
						Contact contact = new Contact(userId);
						contact.readFromCursor(c);
						addContact(contact);
					}
				}
				c.getCount();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
