/*
 * Exposes the conversation service on top of the logged-in session's presenter, which does the
 * actual listing, finding, updating and removing of conversations. Listeners are kept in local
 * sets as well as registered on the presenter, so they can be replayed onto a later session. Every
 * call that creates, finds, updates or deletes a conversation, and the unread count, must run on
 * the Android main thread or throws WXRuntimeException. Without a session, most calls do nothing
 * or return null or 0.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.PushListener;
import com.alibaba.mobileim.channel.ChannelContext;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.contact.AppContact;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.conversation.ConversationCreator;
import com.alibaba.mobileim.conversation.ConversationListener;
import com.alibaba.mobileim.conversation.ConversationService;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.presenter.account.LoginManager;
import com.alibaba.mobileim.utility.AccountPrefs;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConversationManagerImpl implements ConversationService {
	private static final String TAG = ConversationManagerImpl.class
			.getSimpleName();
	/**
	 * Null until setSession gives one; while null, the methods below only record listeners or
	 * return null or 0.
	 */
	private LoginManager session;
	/**
	 * Local copies of every added listener; a HashSet drops a listener added twice, and the sets
	 * outlive a session so they can be attached to the next one.
	 */
	private Set<PushListener> pushListeners = new HashSet<>();
	private  Set<ConversationListener> conversationListeners = new HashSet<>();
	/**
	 * Last eService group id sent per key of account id plus "---" plus user id, so the group
	 * request is only repeated when the group changes.
	 */
	private Map<String, Integer> groupIds = new HashMap<String,Integer>();
	/**
	 * Attaches every stored listener to the new session's presenter, so listeners added before
	 * login still get events; passing null only clears the session.
	 */
	public void setSession(LoginManager session) {
		this.session = session;
		if (session != null) {
			ConversationManager mgr = session.getPresenter();
			for(PushListener l: pushListeners){
				mgr.addPushListener(l);
			}
			for(ConversationListener l: conversationListeners){
				mgr.addConversationListener(l);
			}
		}
	}
	
	/**
	 * Detaches the stored listeners from the current presenter but keeps them in the local sets,
	 * so a later setSession attaches them again.
	 */
	public void unregisterListeners(){
		if (session != null) {
			ConversationManager mgr = session.getPresenter();
			for(PushListener l: pushListeners){
				mgr.removePushListener(l);
			}
			for(ConversationListener l: conversationListeners){
				mgr.removeConversationListener(l);
			}
		}
	}

	/**
	 * Attaches to the presenter at once if a session exists, and always records the listener so
	 * any later session gets it too; null is ignored.
	 */
	@Override
	public void addPushListener(PushListener listener) {
		if(listener != null){
			Logger.info(TAG, "addPushListener");
			if(session != null){
				session.getPresenter().addPushListener(listener);
			}
			pushListeners.add(listener);
		}
		
	}

	/**
	 * The presenter's list is copied, so callers can change the result freely; with no session the
	 * result is null, not an empty list.
	 */
	@Override
	public List<YWConversation> getConversations() {
		if(session != null){
			return new ArrayList<YWConversation>(session.getPresenter().getConversationList());
		}
		return null;
	}

	/**
	 * markRead runs before the presenter removes the conversation.
	 */
	@Override
	public void deleteConversation(YWConversation conversation) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"deleteConversation 方法必须在UI线程调用");
		}
		
		if(conversation != null){
			Logger.info(TAG, "deleteConversation");
			markRead(conversation);
			if(session != null){
				session.getPresenter().removeConversation(conversation);
			}
		}
	}
	
	@Override
	public int getAllUnreadCount() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"getAllUnreadCount 方法必须在UI线程调用");
		}
		return session!=null?session.getPresenter().getUnreadCount():0;
	}

	@Override
	public void addConversationListener(ConversationListener listener) {
		if(listener != null){
			Logger.info(TAG, "addConversationListener");
			if(session != null){
				session.getPresenter().addConversationListener(listener);
			}
			this.conversationListeners.add(listener);
		}
		
	}

	@Override
	public void removeConversationListener(ConversationListener listener) {
		if(listener != null){
			Logger.info(TAG, "removeConversationListener");
			if(session != null){
				session.getPresenter().removeConversationListener(listener);
			}
			this.conversationListeners.remove(listener);
		}
	}
	
	/**
	 * Looks the id up through the presenter's findConversation with the type's numeric value and
	 * returns its result; an empty identity or no session gives null.
	 */
	public YWConversation createConversationIfNotExist(String identity,
			final YWConversationType type) {

		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"createConversationIfNotExist 方法必须在UI线程调用");
		}
		YWConversation result = null;
		if(!TextUtils.isEmpty(identity)){
			Logger.info(TAG, "createConversationIfNotExist");
			if (session != null) {
				//need to convert taobao id to hupan id
				String conversationId = identity;
				// Taobao-style ids are converted by AccountUtils before the lookup; other ids pass
				// unchanged.
				if(AccountUtils.isTaobaoId(identity)){
					conversationId = AccountUtils.tbIdToHupanId(identity);
				}
				result = session.getPresenter().findConversation(conversationId, type.getValue());
			}
		}
		return result;
	}
	
	@Override
	public void setTopConversation(YWConversation conversation) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"setTopConversation 方法必须在UI线程调用");
		}
		if(conversation != null){
			if(session != null){
				session.getPresenter().updateConversation(conversation,true,null);
			}
	 	}
	}
	
	@Override
	public void removeTopConversation(YWConversation conversation) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"removeTopConversation 方法必须在UI线程调用");
		}
		if(conversation != null){
			if(session != null){
				session.getPresenter().updateConversation(conversation,false,null);
			}
	 	}
	}

	@Override
	public void markRead(YWConversation conversation) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"markReaded 方法必须在UI线程调用");
		}
		if(conversation != null){
			Logger.info(TAG, "markReaded");
			if(session != null){
				session.getPresenter().updateConversation(conversation,true,null);
			}
		}
	}

	private ConversationCreator conversationCreator 
	= new ConversationCreator() {
		
		
		@Override
		public YWConversation createEServiceConversation(EServiceContact serviceSetting) {
			int groupId = serviceSetting.groupId;
			final String userId = serviceSetting.userId;
			if(TextUtils.isEmpty(userId)){
				Log.e("YWConversationManagerImpl", "eServiceSetting userId is empty!");
				return null;
			}
			// Only a positive group id triggers the group request; 0 or below just opens the
			// conversation.
			if(groupId > 0) {
				final String key = session .getAccountId() + "---" + userId;
				Integer oldGroupId = groupIds.get(key);
				// Sends the request when this account and user have no recorded group or a
				// different one; for example, recorded 3 and new 3 skips it, and recorded 3 and
				// new 5 sends it.
				if (null == oldGroupId || oldGroupId != null && (oldGroupId.intValue() != groupId)) {
					StringBuilder url = new StringBuilder(ChannelContext.getBaseUrl());
					url.append("fromId=").append(URLEncoder.encode(session .getAccountId()));
					url.append("&toId=").append(URLEncoder.encode("cn" + "taobao"+  userId));
					url.append("&groupId=").append(groupId);
					ChannelContext.getInstance().asyncGet(url.toString(), null, new DataCallback(){
						   @Override
						public void onSuccess(Object... result) {
							  Log.e("YWConversationManagerImpl", result == null?null:result.toString());
							  // The group is recorded only on success, so after an error the next
							  // call with the same group sends the request again.
							  groupIds.put(key, groupId);
						   }
	
						   @Override
						public void onProgress(int progress) {
						}
	
						   @Override
						public void onError(int code, String message) {
							Log.e("YWConversationManagerImpl", "onError:"+message);
						}
					});
				}
			}
			String conversationId = "cn" + "hhupan"+  userId;
			checkLoggedIn();
			YWConversation conversation = createConversationIfNotExist(conversationId,YWConversationType.P2P);
			return conversation;
		}
		
		@Override
		public YWConversation createTribeConversation(long tribeId) {
			checkLoggedIn();
			// Tribe conversations use "tribe" followed by the decimal id, so 42 gives "tribe42",
			// the same form getTribeConversation looks up.
			return createConversationIfNotExist("tribe"+tribeId,YWConversationType.Tribe);
		}
		
		@Override
		public YWConversation createContactConversation(ContactInfo contact) {
			checkLoggedIn();
			YWConversation conversation = null;
			// An AppContact's prefix comes from the contact itself or else from the prefix stored
			// for its app key; other contacts use the session's prefix.
			if(contact instanceof AppContact){
				AppContact appContact = (AppContact)contact;
				if(!TextUtils.isEmpty(appContact.getPrefix())){
					conversation = createConversationIfNotExist(appContact.getPrefix()+appContact.getUserId(),YWConversationType.P2P);
				}else{
					String userIdPrefix = AccountPrefs.getAppKey(appContact.getAppKey());
					if(!TextUtils.isEmpty(userIdPrefix)){
						conversation = createConversationIfNotExist(userIdPrefix+appContact.getUserId(),YWConversationType.P2P);
						// The looked-up prefix is stored on the contact, so the next call for it
						// takes the first branch. If no prefix is found, the error is logged and
						// null is returned.
						appContact.setPrefix(userIdPrefix);
					}else{
						Logger.error(TAG, "appKey错误，请仔细检查appKey");
					}
				}
			}else{
				conversation = createConversationIfNotExist(session.getIdPrefix() +contact.getUserId() ,YWConversationType.P2P);
			}
			return conversation;
		}
		
		@Override
		public YWConversation createP2PConversation(String userId) {
			checkLoggedIn();
			return createConversationIfNotExist(session.getIdPrefix() + userId,YWConversationType.P2P);
		}

		// Throws only when there is no session and IMChannel.DEBUG is set; in other builds a
		// missing session makes createConversationIfNotExist return null.
		private void checkLoggedIn() {
			if(session == null && IMChannel.DEBUG){
				throw new IllegalStateException("创建会话必须先调用登录");
			}
		}
	};

	@Override
	public ConversationCreator getConversationCreator() {
		return conversationCreator ;
	}

	@Deprecated
	@Override
	public YWConversation getConversationById(String conversationId) {
		return findConversation(conversationId);
	}
	
	@Override
	public YWConversation getTribeConversation(long tribeId) {
		return findConversation("tribe"+tribeId);
	}
	
	/**
	 * Main-thread only. Returns null for an empty id or no session; otherwise returns the
	 * presenter's conversation for that exact id, with no Taobao id conversion.
	 */
	public YWConversation findConversation(String conversationId) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException(
					"getConversation 方法必须在UI线程调用");
		}
		YWConversation conversation = null;
		if(!TextUtils.isEmpty(conversationId) && session != null){
			 return session.getPresenter().getConversation(conversationId);
		}
		return conversation;
	}
}
