/*
 * Keeps an in-memory contact cache for the logged-in account and refreshes it from the channel.
 * loadContacts fetches profiles and merges them into contacts already cached. It writes the
 * changed ones to the contacts provider, then reports on the main thread to the caller's callback
 * and to registered listeners. getContact reads the same cache and adds placeholder entries for
 * unknown ids, which later fetches can then update.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.ChannelContext;
import com.alibaba.mobileim.channel.bean.ContactProfile;
import com.alibaba.mobileim.channel.callback.ChannelListener;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.c.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.ContactsContract;
import com.alibaba.mobileim.gingko.presenter.account.LoginManager;
import com.alibaba.mobileim.gingko.presenter.account.Session;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactPresenter implements ChannelListener, ContactController {
	private static final String TAG = ContactPresenter.class.getSimpleName(); 
	private LoginManager loginManager;
	private EgoAccount account;
	private Context context;
	private final ContactCache cache;
	/**
	 * Main-looper handler, so callbacks and listener notifications run on the UI thread whatever
	 * thread the channel answers on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<ContactListener> listeners = new ArrayList<ContactListener>();

	/**
	 * The session must be a LoginManager or the cast throws; the cache is keyed to the account id
	 * read here.
	 */
	public ContactPresenter(Session session, Context context) {
		this.loginManager = (LoginManager) session;
		this.account = session.getChannel();
		this.context = context;
		this.cache = new ContactCache(loginManager.getAccountId());

	}

	public void notifyListeners(int type) {
		for (ContactListener l : listeners) {
			l.onProgress(type);
		}
	}

	@Override
	public void onStateChanged(int loginState,int channelState,int connStatus) {

	}

	@Override
	public void onAvatarChanged(String contactId,String avatarPath)
	{

	}

	@Override
	public void onDisplayNameChanged(String contactId,String displayName)
	{

	}

	@Override
	public void onLoggedOut()
	{
	}

	@Override
	public void onAccountChanged(String account)
	{
	}

	@Override
	public void onStatusChanged(byte status)
	{

	}

	@Override
	public void onLoggedIn()
	{
	}

	@Override
	public void onReconnected()
	{
	}

	@Override
	public void onLoginFailed(int code)
	{
	}

	@Override
	public void onNotify(byte type, String key, String value)
	{
	}

	/**
	 * Only ids already cached are updated; a profile for an uncached id is dropped. On success the
	 * callback gets one argument, the list of changed contacts, which may be empty.
	 */
	@Override
	public void loadContacts(final List<String> userids,final DataCallback callback){
		ChannelContext.getInstance().fetchContactInfos(this.account,userids,new DataCallback(){

			@Override
			public void onSuccess(Object... results) {
				// Anything but exactly one Map counts as failure and goes through this object's
				// onError, which also posts to the main thread.
				if (results == null || results.length != 1 || !(results[0] instanceof Map)) {
					onError(11,"get contactinfo error");
					return;
				}

				Map<String, ContactProfile> userMap = (Map<String, ContactProfile>) results[0];
				if(userMap != null){
					// update cached contacts with the fetched profiles and persist the changed ones
					List<Contact> changedList = new ArrayList<Contact>();
					for(Map.Entry<String, ContactProfile> entry:userMap.entrySet()){
						String uid = entry.getKey();
						ContactProfile userInfo = entry.getValue();
						if(cache !=null){
							Contact contact = cache.getContact(uid);
							if(contact != null){
								contact.updateProfile(userInfo);
								changedList.add(contact);
							}
						}
					}
					int changed = changedList.size();
					if(changed > 0){
						// One row per changed contact, e.g. three updated contacts give three
						// rows, written under the account's login id.
						ContentValues[] values = new ContentValues[changed];
						for(int i = 0;i < changedList.size();i++){
							values[i] = changedList.get(i).toContentValues();
						}
						DataBaseUtils.bulkInsertAsync(context, ContactsContract.Contacts.CONTENT_URI, account.getLoginId(), values);
					}

					// Each requested id that is cached and visible gets status 2, even if the
					// fetch returned no profile for it.
					for(String uid:userids){
						Contact contact = cache.getContact(uid);
						if(contact != null && contact.isVisible()){
							contact.setStatus(2);
						}
					}
					// The caller's callback runs before listeners are notified, both on the main
					// thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (callback != null) {
								callback.onSuccess(new Object[]{changedList});
							}
							notifyListeners(0);
						}
					});
				}else{
					onError(11,"get contactinfo error");
					return;
				}
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(final int code, final String message) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onError(code,message);
						}
					}
				});
			}
		});
	}

	/**
	 * Rows from the database replace cached contacts with the same user id.
	 */
	public void loadCache() {
		cache.loadFromDatabase(context, account);
	}

	@Override
	public ContactItem getContact(String userId)
	{
		Contact contact = null;
		// A null or empty id returns null without touching the cache; an unknown id gets a new
		// contact with only its id and short id set, cached so later calls return the same object.
		if(TextUtils.isEmpty(userId)){
			return contact;
		}
		contact = cache.getContact(userId);
		if (contact == null) {
			contact = new Contact(userId);
			contact.setShortUserId(AccountUtils.getShortUserId(userId));
			cache.addContact(contact);
		}
		return contact;
	}

	@Override
	public void addListener(ContactListener listener) {
		listeners.add(listener);
	}
}
