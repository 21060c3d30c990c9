/*
 * Fills avatar ImageViews in list rows from a shared BitmapCache, showing a default head image
 * until a bitmap is available. A lookup goes from contact id to ContactInfo to avatar URL to the
 * cache, and a cache miss starts a ViewBitmapLoadTask for that URL. Contacts with no avatar URL,
 * or whose refresh stamp has aged out, are collected in missingIds. loadMissingAvatars later
 * passes that set, together with pendingIds, to ContactLoader so the adapter can be refreshed.
 */
package com.alibaba.mobileim.ui.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactProfileCallback;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.P2PConversation;
import com.alibaba.mobileim.gingko.presenter.contact.ContactItem;
import com.alibaba.mobileim.ui.common.ContactLoader;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.common.ViewBitmapLoadTask;
import com.alibaba.mobileim.utility.BitmapCache;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 异步加载头像工具类，用于一些列表界面
 */

public class ContactAvatarLoader {
	private static final String TAG = ContactAvatarLoader.class
			.getSimpleName();
	private Activity activity;
	private Bitmap defaultBitmap;
	private BitmapCache imageCache;
	private IWwAsyncBaseAdapter adapter;
	private int imageType;
	/**
	 * Holds the user ids whose avatars need fetching, in insertion order and without duplicates.
	 * setAvatarByContact and markAvatarStale fill it, and loadMissingAvatars hands it on.
	 */
	private Set<String> missingIds;
	private Set<String> pendingIds = new HashSet<String>();

	public ContactAvatarLoader(Activity activity, IWwAsyncBaseAdapter adapter) {
		imageCache = BitmapCache.getInstance(4);
		this.activity = activity;
		this.adapter = adapter;
		this.defaultBitmap = BitmapCache.getDefaultHead(true);
		missingIds = new LinkedHashSet<String>();
	}

	public void release() {

	}

	/**
	 * 加载异步缺失的头像
	 */
	public void loadMissingAvatars() {
		// Call this after a batch of rows has been bound, because setAvatarByContact only collects
		// the ids during binding. imageType is the value setImageType last stored, or 0 if it was
		// never set.
		ContactLoader.loadContacts(missingIds, pendingIds, adapter, activity,
				imageType);
	}

	/**
	 * 根据用户id加载用户头像
	 * 
	 * @param isBuddy
	 *            是否是好友
	 */
	public void setAvatarByContactId(ImageView view, String contactId,
			boolean isBuddy) {
		Logger.debug(TAG, "contactId = " + contactId);
		// A registered profile callback is asked first, and the SDK's own contact lookup second.
		// An empty id, or a miss in both lookups, leaves the default head.
		if (!(TextUtils.isEmpty(contactId))) {
			ContactProfileCallback callback = WXAPI.getInstance()
					.getContactProfileCallback();
			if (callback != null) {
				ContactInfo contact = callback.onFetchContactInfo(contactId);
				if (contact != null) {
					setAvatarByContact(view, contact);
					return;
				} else {
					Logger.error(TAG, "contact null");
				}
			}
			ContactInfo contact = WXAPI.getInstance().getWXIMContact(contactId);
			if(contact != null){
				setAvatarByContact(view, contact);
				return;
			}
		}
		view.setImageBitmap(defaultBitmap);
	}
	
	public void setAvatarByConversation(ImageView view, Conversation conversation) {
		Logger.debug(TAG, "csvType = " + conversation.getConversationType() + ", csvId = " + conversation.getConversationId());
		// P2P and SHOP conversations take the peer's user id from the P2PConversation body. Tribe
		// gets the default head, and any other type leaves the view unchanged.
		if(conversation.getConversationType() == YWConversationType.P2P || conversation.getConversationType() == YWConversationType.SHOP){
			P2PConversation conv = (P2PConversation) conversation.getConversationBody();
			setAvatarByContactId(view, conv.getContact().getUserId(), true);
		}else if(conversation.getConversationType() == YWConversationType.Tribe){
			//群头像还是默认头像
			view.setImageBitmap(defaultBitmap);
		}
	}

	/**
	 * 根据用户头像路径设置头像
	 */
	public void setAvatarByContact(ImageView view, ContactInfo contact) {
		if (null != contact) {
			String photoUrl = contact.getAvatarPath();
			if (!TextUtils.isEmpty(photoUrl)) {
				Bitmap bitmap = imageCache.getBitmap(photoUrl);
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				} else {
					view.setImageBitmap(defaultBitmap);
					// The markLoading check keeps scrolling rows from starting duplicate downloads
					// of the same URL. The default head stays in place until the task delivers the
					// bitmap.
					if (!ViewBitmapLoadTask.markLoading(photoUrl)) {
						new ViewBitmapLoadTask(imageCache, view, null, true, 2)
								.execute(photoUrl);
					}
				}
				// This runs after both a cache hit and a cache miss, so a cached avatar can still
				// be queued for refresh once it is stale.
				if (contact instanceof ContactItem) {
					ContactItem item = (ContactItem) contact;
					markAvatarStale(item);
				}
			} else {
				// Only a visible ContactItem is queued for fetching. A plain ContactInfo without a
				// URL just shows the default head.
				if (contact instanceof ContactItem) {
					ContactItem item = (ContactItem) contact;
					if (item.isVisible()) {
						missingIds.add(item.getUserId());
					}
				}
				view.setImageBitmap(defaultBitmap);
			}
		} else {
			view.setImageBitmap(defaultBitmap);
		}
	}

	/**
	 * 标记头像过期信息，该好友当前头像过期则添加到缺失头像
	 */
	public void markAvatarStale(ContactItem item) {
		// getId is read as the last refresh time in milliseconds. For example, a stamp from 25
		// hours ago gives 90,000,000 ms, which is above the 86,400,000 ms (24 h) limit, so the id
		// is queued and the stamp is reset to now. A stamp in the future gives a negative gap and
		// is also treated as stale.
		long irc = System.currentTimeMillis() - item.getId();
		if (irc > 86400000L
				|| irc < 0L) {
			missingIds.add(item.getUserId());
			item.setId(System.currentTimeMillis());
		}
	}

	public void setImageType(int type) {
		imageType = type;
	}

	/**
	 * 根据url地址设置头像，url为空或缓存中没有时设置默认头像
	 */
	public void setAvatarOrPlaceholder(ImageView view, int defId, String url) {
		// Uses the same cache-then-download flow as setAvatarByContact, but with a caller-chosen
		// drawable resource as the placeholder and no missing-id tracking.
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = imageCache.getBitmap(url);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			} else {
				view.setImageResource(defId);
				if (!ViewBitmapLoadTask.markLoading(url)) {
					new ViewBitmapLoadTask(imageCache, view, null, true, 2)
							.execute(url);
				}
			}
		} else {
			view.setImageResource(defId);
		}
	}
}
