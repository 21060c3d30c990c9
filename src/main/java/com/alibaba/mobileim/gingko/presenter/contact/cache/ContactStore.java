/*
 * Keeps tribes in memory in two lists split by type: type 1 goes to the primary list, any other
 * type to the secondary. put and reload apply the same split. findById searches primary first,
 * then secondary. reload rebuilds both lists from the tribes provider for one account.
 */
package com.alibaba.mobileim.gingko.presenter.contact.cache;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.gingko.model.c.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.TribesContract;
import com.alibaba.mobileim.gingko.model.e.Tribe;
import com.alibaba.mobileim.utility.LRUMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactStore {

	private ContactCache cache;

	private List<Tribe> primaryContacts = new ArrayList<Tribe>();
	private List<Tribe> secondaryContacts = new ArrayList<Tribe>();
	private Map<String, String> nameCache = new LRUMap<String, String>(200);
	private Handler handler = new Handler(Looper.getMainLooper());
	private int revision = 0;

	public ContactStore(ContactCache cache) {
		this.cache = cache;
	}

	/**
	 * Linear scan; returns null when neither list holds the id.
	 */
	public Tribe findById(long conversationId) {
		Tribe result = null;
		for (int i = 0, len = primaryContacts.size(); i < len; i++) {
			Tribe conversation = primaryContacts.get(i);
			if (conversationId == conversation.getId()) {
				result = conversation;
				break;
			}
		}
		if (result != null) {
			return result;
		}
		for (int i = 0, len = secondaryContacts.size(); i < len; i++) {
			Tribe conversation = secondaryContacts.get(i);
			if (conversationId == conversation.getId()) {
				result = conversation;
				break;
			}
		}
		return result;
	}

	public void put(Tribe tribe) {
		// replace any entry with the same id
		removeById(tribe.getId());
		// removeById drops only the first match, so an id stays unique only if it already was.
		if (tribe.getType() == 1) {
			primaryContacts.add(tribe);
		} else {
			secondaryContacts.add(tribe);
		}
	}

	/**
	 * Stops at the first match and returns it. The method returns right after removing, before the
	 * iterator advances again, so no ConcurrentModificationException arises.
	 */
	public Tribe removeById(long sessionId) {
		for (Tribe contact : primaryContacts) {
			if (contact.getId() == sessionId) {
				primaryContacts.remove(contact);
				return contact;
			}
		}
		for (Tribe contact : secondaryContacts) {
			if (contact.getId() == sessionId) {
				secondaryContacts.remove(contact);
				return contact;
			}
		}
		return null;
	}

	public boolean reload(Context context, EgoAccount account) {
		// Both lists are cleared, so a reload replaces the entries already there.
		primaryContacts.clear();
		secondaryContacts.clear();
		Cursor c = null;
		try {
			c = DataBaseUtils.query(context, TribesContract.Tribes.CONTENT_URI, account.getLoginId(), null, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					Tribe tribe = new Tribe();
					tribe.fillFromCursor(c);
					if (tribe.getType() == 1) {
						primaryContacts.add(tribe);
					} else {
						secondaryContacts.add(tribe);
					}
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// True only if at least one type-1 tribe was loaded; secondary tribes alone give false, as
		// does a null cursor.
		return primaryContacts.isEmpty() == false;
	}
}
