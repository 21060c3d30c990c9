/*
 * Keeps a one-to-one conversation's target in line with its stored contact ids and messages. The
 * constructor starts from the last contact id. fetchLastMessage moves the sender of the newest
 * incoming message to the end of that list. setTarget falls back through the contact ids and
 * message authors when the given id is not a type-0 contact.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.Message2;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.presenter.account.LoginManager;
import com.alibaba.mobileim.gingko.presenter.contact.ContactItem;

/**
 * 聊天会话对象<br>
 */
public class P2PConversationPresenter extends P2PConversation implements
		P2PChatConversation {
	/**
	 * Set to true by buildConversationId when it receives an id that differs from the stored
	 * conversation id.
	 */
	private boolean targetChanged ;

	public P2PConversationPresenter(LoginManager session,
			Conversation.ItemListener listener, ConversationModel dbConversation,
			Context context) {
		super(session, listener, dbConversation, context);
		//初始化target
		String[] ids = dbConversation.getContactIds();
		if(ids != null && ids.length > 0){
			// The last contact id is taken as the target, matching the order that fetchLastMessage
			// keeps.
			setTarget(ids[ids.length - 1]);
		}
	}

	protected void buildConversationId(String conversaionId) {
		target = conversaionId;
		if(!TextUtils.equals(conversationModel.getConversationId(), conversaionId)){
			targetChanged = true;
		}
	}

	@Override
	protected Message2 fetchLastMessage(int fetchCount, boolean setLast,
			int begin, int end) {
		Message2 lastMsg = super.fetchLastMessage(fetchCount, setLast, begin, end);
		Message2 lastMessage = (Message2) messageList.getLastMessage();
		// Only a newest message from someone other than the current user reorders the contacts.
		if (lastMessage != null
				&& !AccountUtils.isSameUser(account.getAccountId(),lastMessage.getAuthorId())
				) {
			String accountId = lastMessage.getAuthorId();
			String[] ids = conversationModel.getContactIds();
			if(ids == null || ids.length == 0){
				ids = new String[1];
				ids[0] = accountId;
				conversationModel.setContactIds(ids);
			}else {
				// 把最后一条消息的发送者移到联系人列表末尾
				if(!TextUtils.equals(ids[ids.length -1], accountId)){
					int sum = ids.length;
					boolean find = false;
					for(int i = 0; i < sum; i++){
						String id = ids[i];
						if(!find && TextUtils.equals(id, accountId)){
							find = true;
						}
						
						if(find){
							if( i +1 < sum){
								ids[i] = ids[i + 1];
							}else {
                                ids[i] = accountId;
                            }
						}
					}
					if(!find){
						String[] newIds = new String[ids.length + 1];
						newIds[ids.length] = accountId;
						sum = ids.length;
						for(int i = 0; i < sum; i++){
							newIds[i] = ids[i];
						}
						conversationModel.setContactIds(newIds);
					}else {
                        conversationModel.setContactIds(ids);
                    }
				}
			}
			
			// Only a fetch that sets the last message and asks for at least one message retargets
			// to that author.
			if(setLast && fetchCount > 0 && !TextUtils.equals(accountId, account.getAccountId())){
				setTargetId(accountId);
			}
		}
		
		return lastMsg;
	}
	
	@Override
	public void setTarget(String targetId) {
		if(!TextUtils.isEmpty(targetId)){
			if (TextUtils.equals(targetId, account.getAccountId())
					) {
				return;
			}
			// The current user's own id is ignored outright, and a type-0 contact is accepted
			// directly.
			ContactItem item = bridge.getContact(targetId);
			if (item !=null && item.getType() == 0) {
				setTargetId(targetId);
			}else {
				// 依次从联系人列表、消息发送者中找类型为0的联系人
				String[] ids = conversationModel.getContactIds();
				if(ids != null){
				// Scans from the newest contact id backwards, skipping the given id and the
				// conversation id, and takes the first type-0 contact.
				for(int i = ids.length -1; i >=0 ;i--){
					String contactId = ids[i];
					
					if(TextUtils.equals(targetId, contactId) || TextUtils.equals(conversationModel.getConversationId(), contactId)){
						continue;
					}
					item = bridge.getContact(contactId);

					if (item !=null && item.getType() == 0) {
						setTargetId(contactId);
						return;
					}
				}
			}
				// Next tries message authors other than the current user, the given id and the
				// conversation id. If none is type 0, the conversation id itself becomes the
				// target.
				for (YWMessage msg : messageList.getMessages()) {
					Message2 imMessage = (Message2)msg;
					if (!AccountUtils.isSameUser(imMessage.getAuthorId(),account.getAccountId()) 
							&& (!TextUtils.equals(imMessage.getAuthorId(), targetId) 
									&& !TextUtils.equals(imMessage.getAuthorId(), conversationModel.getConversationId()))) {
						item = bridge.getContact(imMessage.getAuthorId());
						if (item !=null && item.getType() == 0) {
							setTargetId(imMessage.getAuthorId());
							return;
						}
					}
				}	
				setTargetId(conversationModel.getConversationId());
			}
		}
	}
	
	private void setTargetId(String contactId) {
		target = contactId;
	}

	@Override
	public boolean isP2P() {
		return true;
	}
}
