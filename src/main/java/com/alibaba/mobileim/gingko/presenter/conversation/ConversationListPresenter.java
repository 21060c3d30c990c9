/*
 * Keeps the in-memory recent-conversation list for one account. loadConversations reads stored
 * conversation rows, wraps each in a presenter chosen by type, attaches its newest message and
 * swaps the rebuilt list in on the main thread. After that, addConversation, removeConversation
 * and mergeConversations edit the list in place, keeping pinned items ahead of the rest and newer
 * ones ahead of older. conversationIds mirrors the listed ids so duplicates can be detected. Items
 * report their own changes through onItemChanged, which re-sorts them, and changes end with
 * notifyChanged to the single registered ChangeListener.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.message.Message2;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.c.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.provider.ConversationContract;
import com.alibaba.mobileim.gingko.model.provider.MessageContract;
import com.alibaba.mobileim.gingko.presenter.account.LoginManager;
import com.alibaba.mobileim.gingko.presenter.contact.ContactController;
import com.alibaba.mobileim.gingko.presenter.contact.ContactItem;
import com.alibaba.mobileim.gingko.presenter.message.MessageConverter;
import com.alibaba.mobileim.gingko.presenter.tribe.TribePresenter;
import com.alibaba.mobileim.utility.MessageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConversationListPresenter implements Conversation.ItemListener {

	/**
	 * getConversations hands out this same list object, so callers see every later in-place edit.
	 */
	private List<com.alibaba.mobileim.conversation.Conversation> conversations = new ArrayList<com.alibaba.mobileim.conversation.Conversation>();
	/**
	 * addConversation reads a failed add as "already listed", so this set must change together
	 * with the list.
	 */
	private Set<String> conversationIds = new HashSet<String>();
	private EgoAccount channel;
	private ContactController contactPresenter;
	private LoginManager loginManager;
	private Context context;
	private ChangeListener listener;
	private TribePresenter tribePresenter;
	/**
	 * Bound to the main looper so the list rebuilt by loadConversations replaces the shared one on
	 * the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private MessageConverter messageConverter ;
	
	/**
	 * The channel must already be available: its account id feeds the message converter and every
	 * database query.
	 */
	public ConversationListPresenter(Context context,LoginManager loginManager) {
		this.loginManager = loginManager;
		this.channel = loginManager.getChannel();
		this.context = context;
		this.contactPresenter = loginManager.getChatManager();
		messageConverter=new MessageConverter(this.context,this.channel.getAccountId());
		tribePresenter = loginManager.getTribeManager();
	}

	/**
	 * Queries run synchronously on the calling thread into a local list; the shared list is only
	 * touched inside the posted runnable.
	 */
	void loadConversations() {
		Cursor cursor = null;
		final List<ConversationPresenter> items = new ArrayList<ConversationPresenter>();
		Set<String> userIds = new HashSet<String>();
		try {
			// Pinned rows first, then newest message time, limited to the first 100 rows from
			// offset 0.
			String sortOrder = "top desc,messageTime desc limit " + 0 + "," + 100;
			cursor = DataBaseUtils.query2(context, ConversationContract.ConversationTable.CONTENT_URI, channel.getAccountId(), null, null, null, sortOrder);
			if (cursor != null) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				    ConversationModel model = new ConversationModel(cursor);
					ConversationPresenter item = null;
					// Invalid rows are skipped entirely, including the last-message lookup below.
					if (!model.isValid()) {
						continue;
					}
					
					if (model.getType() == YWConversationType.P2P) {
					    String origConversationId = model.getTarget();
						if("cnhhupan\u65fa\u4fe1\u56e2\u961f".equals(origConversationId)){
							continue;
						}
						
					    // The converted id is used for the contact lookup; when it differs from
					    // the stored id, the stored rows are migrated to it.
					    String userId=ConversationIdUtils.tbIdToHupanId(origConversationId);
						
					    ContactItem contact = contactPresenter.getContact(userId);
                        // Blocked contacts are left out; a missing contact counts as not blocked.
                        if (contact==null||!contact.isBlocked()) {
                        //会话ID转为用户ID
                        if(!TextUtils.equals(origConversationId, userId)){
                        	model.setTarget(userId);
                        	ContentValues values=new ContentValues();
    						values.put("conversationId", userId);
    						DataBaseUtils.updateAsync(context, MessageContract.MessageTable.CONTENT_URI, channel.getDbName(), 
    								"conversationId=?", new String[]{origConversationId}, values);
    						
    						// userIds records ids seen in this load. The first row converting to a
    						// userId deletes any row already stored under userId and renames
    						// itself to it. Later rows converting to the same userId are folded
    						// into that first item and their own rows are deleted.
    						if(userIds.add(userId)){
    							DataBaseUtils.deleteAsync(context, ConversationContract.ConversationTable.CONTENT_URI, channel.getDbName(), 
    									"conversationId=?", new String[]{userId});
    							//修改对应conversation
        			    		ContentValues contentValues = new ContentValues();
        			    		contentValues.put("conversationId", userId);
    							DataBaseUtils.updateAsync(context, ConversationContract.ConversationTable.CONTENT_URI, channel.getDbName(), 
    									"conversationId=?", new String[]{origConversationId}, contentValues);
        			    		model.setType(YWConversationType.SHOP);
        			    		item = new P2PConversationPresenter(loginManager, this,model, context);
    						}else{
    							mergeConversation(model,userId,items);
    							DataBaseUtils.deleteAsync(context, ConversationContract.ConversationTable.CONTENT_URI, channel.getDbName(), 
    									"conversationId=?", new String[]{origConversationId});
							}
                        }else if(!userIds.add(origConversationId)){
                        	mergeConversation(model,userId,items);
                        }else if (null!=contact&&contact.isFriend()) {
							item = new P2PConversationPresenter(loginManager, this, model, context);
						} else {
							item = new P2PConversation(loginManager, this, model, context);
						}
                        }
					} else if (model.getType()== YWConversationType.SHOP) {
						ContactItem contact = contactPresenter.getContact(model.getTarget());
                        // A SHOP row is listed only when no contact exists or the contact is not
                        // blocked.
                        if (null==contact||!contact.isBlocked()) {
                        	item = new P2PConversationPresenter(loginManager, this, model, context);
						}
					} else if (model.getType() == YWConversationType.Tribe) {
						item = new TribeConversationPresenter(loginManager, this, model, context);
					}else if(model.getType() == YWConversationType.Custom){
						item = new CustomConversation(loginManager, this, model, context);
					}
					
					if (item != null) {
						items.add(item);
					}
					
					// For every valid row, even one for which no item was built, the newest
					// message (time desc limit 1) sets the model's last message and author.
					Cursor itemCursor = null;
					try {
						itemCursor = DataBaseUtils.query2(context, MessageContract.MessageTable.CONTENT_URI, channel.getAccountId(), null,
								"conversationId=?", new String[] { model.getTarget() }, "time desc limit 1");
						if (null!=itemCursor&&itemCursor.moveToFirst()) {
						    Message itemMessage = new Message(itemCursor);
							model.setAuthorId(itemMessage.getAuthorId());
							model.setLastMessage(itemMessage);
						}
					} finally {
						if (null != itemCursor) {
							itemCursor.close();
						}
					}
					// Tribe titles take the author id set just above; other titles use the short
					// form of the user id.
					if(!TextUtils.isEmpty(model.getUserId())){
						if(model.getType() == YWConversationType.Tribe){
						    String title = model.getAuthorId();
							model.setTitle(title);
						}else{
						    String userId = model.getUserId();
							String nickName=AccountUtils.getShortUserId(userId);
							model.setTitle(nickName);
							model.getAuthorId();
						}
					}
				}
				cursor.getCount();
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		// The id set is reset with the list, and only ids the set accepts are added, so a
		// duplicate id within this load is skipped here.
		handler.post(new Runnable() {
			@Override
			public void run() {
				conversations.clear();
				conversationIds.clear();
				for (ConversationPresenter item : items) {
					if(conversationIds.add(item.getConversationId())){
						conversations.add(item);
					}
				}
				notifyChanged();
			}
		});
	}
	
	/**
	 * Folds row cm into the built item whose id is userId. cm's target goes first in a new
	 * participant array, followed by the old participants; for example, old [a,b] with target c
	 * gives [c,a,b]. A SHOP item just takes the array and the summed unread count. Any other item
	 * is retyped SHOP and replaced at the same index by a P2PConversationPresenter over the same
	 * model. Only the first match changes; with no match nothing is added.
	 */
	private void mergeConversation(ConversationModel cm, String userId, List<ConversationPresenter> items) {
		for(int index=0, size=items.size(); index<size; index++){
			ConversationPresenter cp = items.get(index);
			if(cp.getConversationId().equals(userId)){
			    String[] oldParticipants = cp.getParticipants();
			    String[] participants = null;
				if(oldParticipants == null){
					participants = new String[1];
					participants[0] = cm.getTarget();
				}else{
					int length = oldParticipants.length;
					participants = new String[length+1];
					participants[0] = cm.getTarget();
					for(int i=0; i<length; i++){
						participants[i+1] = oldParticipants[i];
					}
				}
				if(cp.getType() == YWConversationType.SHOP){
					cp.getModel().setParticipants(participants);
					cp.getModel().setUnreadCount(cm.getUnreadCount()+cp.getModel().getUnreadCount());
					((ConversationPresenter)cp).saveConversation();
					break;
				}else{
					ConversationModel conversationModel = cp.getModel();
					conversationModel.setParticipants(participants);
					conversationModel.setType(YWConversationType.SHOP);
					conversationModel.setUnreadCount(conversationModel.getUnreadCount()+cm.getUnreadCount());
					items.remove(index);
					((ConversationPresenter)cp).saveConversation();
					ConversationPresenter item = new P2PConversationPresenter(loginManager, this, conversationModel, context);
					items.add(index, item);
					break;
				}
			}
		}
	}

	public List<com.alibaba.mobileim.conversation.Conversation> getConversations() {
		return conversations;
	}
	
	/**
	 * 增加最近联系人，并进行删除，排序等
	 * @param cotentPresenter
	 */
	void addConversation(ConversationPresenter cotentPresenter) {
		// Runs whenever an item reports a change. A new id clears the item's cached messages and
		// inserts it in sorted position. A known id is removed from the list, re-inserted by sort
		// order using its old position, and saved.
		cotentPresenter.setNotifying(false);
		if(conversationIds.add(cotentPresenter.getConversationId())) {
			cotentPresenter.clearMessages();
			insertSorted(cotentPresenter, -1);
		} else {
			// With an empty list nothing is re-inserted, but the item is still saved below.
			if(conversations.size() > 0) {
				int index = -1;
				for(int i=0,size=conversations.size(); i<size; i++) {
					com.alibaba.mobileim.conversation.Conversation old = conversations.get(i);
					if(((Conversation) old).getConversationId().equals(cotentPresenter.getConversationId())) {
						conversations.remove(i);
						// The old position goes to insertSorted, where it settles ties on equal
						// times.
						index = i;
						break;
					}
				}
				insertSorted(cotentPresenter, index);
			}
			cotentPresenter.saveConversation();
		}
		
		notifyChanged();
	}
	
	/**
	 * 查找指定会话
	 * @param conversationId
	 */
	com.alibaba.mobileim.conversation.Conversation findConversation(String conversationId) {
		for (com.alibaba.mobileim.conversation.Conversation item : conversations) {
			if (((Conversation) item).getConversationId().equals(conversationId)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * 删除最近联系人
	 * @param conversationId
	 */
	void removeConversation(String conversationId) {
		// The id leaves the set even when no listed item matches.
		conversationIds.remove(conversationId);
        for(int i=0, size=conversations.size(); i<size; i++) {
            final com.alibaba.mobileim.conversation.Conversation item = conversations.get(i);
            if(((Conversation) item).getConversationId().equals(conversationId)) {
                conversations.remove(i);
                // Listeners are notified before the stored messages are deleted; the table delete
                // runs asynchronously.
                notifyChanged();
                
                // 删除消息表中该会话的消息记录
                ((ConversationPresenter) item).deleteConversationMessages();
                DataBaseUtils.deleteAsync(context, MessageContract.MessageTable.CONTENT_URI, channel.getAccountId(), "conversationId=?", new String[] { ((Conversation) item).getConversationId()});
                break;
            }
        }
    }

	/**
	 * Inserts before the first item the new one should precede. A pinned item goes before a pinned
	 * item with an older top time, or before the first unpinned item; otherwise it goes before an
	 * item with an older last time. On an exact tie it is inserted only when the loop index equals
	 * size, the old position addConversation passes, so an unchanged item returns to its place; -1
	 * never matches. Example: pinned top times [30,10] and a new pinned item with 20 go to index
	 * 1.
	 */
	private void insertSorted(ConversationPresenter cotentPresenter, int size) {
		int index;
		ConversationModel content = cotentPresenter
				.getModel();
		for (index = 0; index < conversations.size(); index++) {
			com.alibaba.mobileim.conversation.Conversation item = conversations
					.get(index);
			ConversationModel itemConversationModel = ((ConversationPresenter) item).getModel();
			if (content.isTop() && itemConversationModel.isTop()) {
				if (content.getTopTime() > itemConversationModel.getTopTime()) {
					conversations.add(index, cotentPresenter);
					break;
				} else if (content.getTopTime() == itemConversationModel
						.getTopTime()) {
					if(index == size){
						conversations.add(index, cotentPresenter);
						break;
					}
				}
			} else if (content.isTop() && !itemConversationModel.isTop()) {
				conversations.add(index, cotentPresenter);
				break;
			} else if (cotentPresenter.isTop() || !itemConversationModel.isTop()) {
				if (cotentPresenter.getLastTime() > item
						.getLastTime()) {
					conversations.add(index, cotentPresenter);
					break;
				}else if(cotentPresenter.getLastTime() == item
						.getLastTime()){
					if(index == size){
						conversations.add(index, cotentPresenter);
						break;
					}
				}
			}
		}
		// 如果遍历完成，继续向后添
		if (index == conversations.size()) {
			conversations.add(cotentPresenter);
		}
	}
	
	/**
	 * 合并会话
	 * @param xxx
	 */
	public void mergeConversations(List<ConversationModel> xxx){
		// Merges supplied P2P and SHOP models; other types are ignored. Unlisted targets become
		// new items in a local list, in input order, while listed ones are updated in place. The
		// new items are then spliced into the unpinned part of the live list by last time, and any
		// remainder is appended.
		Logger.debug("myg", "开始合并最近联系人会话，count = " + (xxx == null ? 0 : xxx.size()));
		if(xxx == null || xxx.size() <= 0){
			return;
		}
		// Shadows the field; this.conversations is the live list.
		List<com.alibaba.mobileim.conversation.Conversation> conversations = new ArrayList<com.alibaba.mobileim.conversation.Conversation>();
		for(int i=0, size=xxx.size(); i<size; i++){
			ConversationPresenter item = null;
			ConversationModel cm = xxx.get(i);
			if(cm.getType() == YWConversationType.P2P){
				item = new P2PConversation(loginManager,this, cm, context);
			}else if(cm.getType() == YWConversationType.SHOP){
				item = new P2PConversationPresenter(loginManager, this, cm, context);
			}else{
				continue;
			}
			
			// Lookup is against the live list, so two input models with the same unlisted target
			// both become new items.
			ConversationPresenter exists = (ConversationPresenter) findConversation(cm.getTarget());
			if(exists == null){
				conversations.add(item);
				item.clearMessages();
				continue;
			}
			// When either side is SHOP, participants are unioned, keeping the old order and moving
			// each incoming one to the end; for example, [a,b] with [b,c] gives [a,b,c].
			if(exists.getType() == YWConversationType.SHOP || item.getType() == YWConversationType.SHOP){
			    String[] newParticipants = item.getParticipants();
			    String[] oldParticipants = exists.getParticipants();
			    List<String> list = new ArrayList<String>();
				if(oldParticipants == null){
					exists.getModel().setParticipants(newParticipants);
				}else{
					for(String str : oldParticipants){
						list.add(str);
					}
					if(newParticipants != null){
						for(String str : newParticipants){
							list.remove(str);
							list.add(str);
						}
					}
					String[] participants = new String[list.size()];
					list.toArray(participants);
					exists.getModel().setParticipants(participants);
				}
			}
			
			// A listed P2P entry met by a SHOP model is replaced. The newer time and last message
			// are first kept on the old model. copyFrom then moves that model and its listeners
			// onto the new item, which is queued with the new items.
			if(exists.getType() == YWConversationType.P2P && item.getType() == YWConversationType.SHOP){
				if(exists.getLastTime() < item.getLastTime()){
					exists.getModel().setTime(item.getLastTime());
					exists.getModel().setLastMessage(item.getLastMessage());
				}
				this.conversations.remove(exists);
				copyFrom(item, exists);
				conversations.add(item);
			}else{
				// Otherwise a newer incoming time updates and saves the existing item; if it is
				// unpinned, it is also pulled out and queued for re-insertion.
				if(exists.getLastTime() < item.getLastTime()){
					if(!exists.isTop()){
						this.conversations.remove(exists);
						conversations.add(exists);
					}
					exists.getModel().setTime(item.getLastTime());
					exists.getModel().setLastMessage(item.getLastMessage());
					exists.saveConversation();
				}
			}
		}
		//跳过列表头部的置顶会话，然后按时间合并新会话
		int index = 0;
		int size = 0;
		int i = 0;
		Iterator<com.alibaba.mobileim.conversation.Conversation> iterator = this.conversations.iterator();
		while(iterator.hasNext()){
			if(!iterator.next().isTop()){
				break;
			}
			index++;
		}
		size = conversations.size();
		if(size > 0){
			int count = this.conversations.size();
			for(; index<count; index++){
				com.alibaba.mobileim.conversation.Conversation oldItem = this.conversations.get(index);
				// Each new item goes before the first old item whose time is not greater, assuming
				// both lists descend. For example, old unpinned [50,20] with new [40,30] gives
				// [50,40,30,20].
				for(; i<size; ){
					com.alibaba.mobileim.conversation.Conversation newItem = conversations.get(i);
					if(oldItem.getLastTime() > newItem.getLastTime()){
						break;
					}
					this.conversations.add(index, newItem);
					conversationIds.add(newItem.getConversationId());
					i++;
					index++;
					count++;
				}
				if(i == size){
					break;
				}
			}
		}
		// New items older than every unpinned item are appended, as are all of them when the list
		// holds only pinned items.
		if(i < size){
			for(; i<size; i++){
				com.alibaba.mobileim.conversation.Conversation newItem = conversations.get(i);
				this.conversations.add(newItem);
				conversationIds.add(newItem.getConversationId());
			}
		}
		notifyChanged();
	}
	
	/**
	 * Plain reference copies, so afterwards both presenters share the same model, listeners and
	 * message state.
	 */
	protected void copyFrom(ConversationPresenter newCp, ConversationPresenter oldCp){
		newCp.conversationListeners = oldCp.conversationListeners;
		newCp.callback = oldCp.callback;
		newCp.conversationModel = oldCp.conversationModel;
		newCp.messageCallback = oldCp.messageCallback;
		newCp.messageList = oldCp.messageList;
		newCp.messagePresenter = oldCp.messagePresenter;
	}
	
	/**
	 * Applies the message only if the conversation is listed, the content is non-empty and the
	 * message is not older than the last time. It then sets the summary and last message, saves,
	 * and moves the model time forward. Listeners are notified in every case.
	 */
	void updateLastMessage(String conversationId, Message2 message) {
		com.alibaba.mobileim.conversation.Conversation conversation = findConversation(conversationId);
		if (conversation != null && conversation instanceof ConversationPresenter) {
			if (!TextUtils.isEmpty(message.getContent())) {
				if(conversation.getLastTime() <= message.getTime()){
					((ConversationPresenter) conversation).getModel()
							.setSummary(MessageUtils.getMessageSummary((YWMessage) message,((ConversationPresenter) conversation).getType(), context));
					((ConversationPresenter) conversation).getModel().setLastMessage((YWMessage) message);
					((ConversationPresenter)conversation).saveConversation();
					ConversationModel conversationModel=((ConversationPresenter) conversation).getModel();
					if(conversationModel!=null&&conversationModel.getTime()<message.getTime()){
						conversationModel.setTime(message.getTime());
					}
				}
			}
		}
		notifyChanged();
	}

	/**
     * 更新多个会话的最后一条消息
     * @param messageMap
     */
	public void updateLastMessages(Map<String, Message2> messageMap) {
		// Null or empty maps return without notifying.
		if (null == messageMap || messageMap.isEmpty()) {
			return;
		}
		Set<Map.Entry<String,Message2>> set = messageMap.entrySet();
		Iterator<Map.Entry<String,Message2>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String,Message2> entry = it.next();
			com.alibaba.mobileim.conversation.Conversation conversation = findConversation(entry.getKey());
			Message2 message=entry.getValue();
			// Entries whose conversation is not listed, or whose conversion returns null, are
			// skipped; applied messages are marked read.
			Message newMessage=messageConverter.fromChannelMessage(message, null);
			if (conversation != null&& newMessage!=null) {
				newMessage.setHasRead(YWMessageType.ReadState.read);
				if (conversation instanceof ConversationPresenter) {
					if (!TextUtils.isEmpty(newMessage.getContent())) {
						if (conversation.getLastTime() <= newMessage.getTime()) {
							((ConversationPresenter) conversation).getModel()
									.setSummary(
											MessageUtils.getMessageSummary(
													newMessage,
													conversation.getType(), context));
							((ConversationPresenter) conversation).saveConversation();
							ConversationModel conversationModel=((ConversationPresenter) conversation).getModel();
							// Unlike updateLastMessage, the last message changes only when the
							// message is strictly newer than the model time.
							if(conversationModel!=null&&conversationModel.getTime()<newMessage.getTime()){
								conversationModel.setTime(newMessage.getTime());
								conversationModel.setLastMessage(newMessage);
							}
						}
					}
				}
			}
		}
		notifyChanged();
	}

	interface ChangeListener {
		void onChanged();
	}
	
	/**
	 * Runs on the caller's thread; only loadConversations notifies from the main thread.
	 */
	protected void notifyChanged() {
		if (listener != null) {
			listener.onChanged();
		}
	}
	
	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void addConversationListener(ChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemChanged(Conversation item) {
		addConversation((ConversationPresenter) item);
	}

}
