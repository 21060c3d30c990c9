/*
 * Presenter for one-to-one conversations. sendMessage checks in order: subtype 67 goes straight to
 * the message presenter, an already-sent message reports 100, and a missing or blocked contact
 * reports 101. Otherwise the base class handles the message, which is then sent under an id built
 * from the target. The id comes from the model's target, and the default body derives a contact
 * from it.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.StatisticsUtils;
import com.alibaba.mobileim.contact.Contact;
import com.alibaba.mobileim.contact.ContactFactory;
import com.alibaba.mobileim.contact.ContactImpl;
import com.alibaba.mobileim.conversation.ConversationBody;
import com.alibaba.mobileim.conversation.P2PConversationBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.presenter.account.LoginManager;
import com.alibaba.mobileim.gingko.presenter.contact.ContactItem;
import com.alibaba.mobileim.gingko.presenter.contact.ContactListener;
import com.alibaba.mobileim.utility.AccountPrefs;

/**
 * p2p会话逻辑
 *
 */
public class P2PConversation extends ConversationPresenter implements SingleChatConversation {

	/**
	 * Copy taken at construction; sendMessage checks it, while getConversationId reads the model's
	 * current target.
	 */
	protected String target;

	public P2PConversation(LoginManager account, ItemListener listener,
							ConversationModel model, Context context) {
		super(account, listener, model, context);
		target=model.getTarget();
		// The contact listener is registered on the main thread through the inherited handler.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				bridge.addContactListener(new ContactListener() {
					@Override
					public void onProgress(int progress) {
						conversationId = "";
					}
				});
			}
		});
	}

	@Override
	public void sendMessage(YWMessage message1,long readCount, DataCallback callback) {
        // Subtype 67 skips the sent-state check, the block check and base-class handling.
        if(message1.getSubType()== 67){
            messagePresenter.sendMessage(account.getChannel(), message1, readCount, callback);
            return;
        }

		// 检测消息发送的状态
		if (message1.getHasSend() == YWMessageType.SendState.sended) {
			if (callback != null) {
				callback.onResult(100, "");
			}
			return;
		}
		
		// 检测对方是否被拉黑
		ContactItem contact = bridge.getContact(conversationModel.getTarget());
		// Sending is refused with code 101 when there is no contact or the contact is blocked.
		if (null==contact||contact.isBlocked()) {
			if (callback != null) {
				callback.onResult(101, "");
			}
			return ;
		}
		
		super.sendMessage(message1, readCount, callback);
		// An empty target resets the message to init, reports 103 and saves it, but only when a
		// callback exists; debug builds then throw.
		if (TextUtils.isEmpty(target)) {
			if (callback != null) {
				((Message) message1).setHasSend(YWMessageType.SendState.init);
				callback.onResult(103, "");
				saveMessage((Message) message1);
			}
			if(IMChannel.DEBUG){
				throw new WXRuntimeException("mTarget id is empty");
			}
		} else {
			// The local SendCallback only forwards status changes to the base callback.
			String conversationId= buildConversationId(target);
			messagePresenter.sendMessage(account.getChannel(),conversationId, message1,readCount, new SendCallback(message1,callback));
		}
	}
	
	/**
	 * Returns the id unchanged when it is empty, a supported P2P account or a public id. Otherwise
	 * it throws in debug builds, or records an event and prepends the fixed prefix cnhhupan.
	 */
	private String buildConversationId(String conversationId) {
		if (!TextUtils.isEmpty(conversationId) && !AccountUtils.isSupportedP2PAccount(conversationId) && !AccountUtils.isPublicId(conversationId)) {
			if(IMChannel.DEBUG){
				throw new WXRuntimeException("incorrect conversationId");
			}
			StatisticsUtils.commitEvent(2, "P2PConversation", "userid:"+conversationId);
			conversationId = "cnhhupan" + conversationId;
		}
		return conversationId;
	}

	@Override
	public boolean isP2P() {
		// False for SHOP-typed models, even though they are also served by this class.
		return conversationModel.getType() == YWConversationType.P2P;
	}
	
	protected void setTarget(String target){
		this.target = target;
	}
	
	private class SendCallback extends ConversationPresenter.SendCallback {

		protected SendCallback(YWMessage message, DataCallback callback) {
			super(message, callback);
		}
		
		@Override
		public void onStatusChanged(int code){
			super.onStatusChanged(code);
		}
	} 

	@Override
	public String getConversationId() {
		return conversationModel.getTarget();
	}

	@Override
	public ConversationBody createDefaultListener() {
		return new P2PConversationBody(){
            // Built on the first getContact call and cached in this body.
            private ContactImpl contactInfo;

            @Override
			public Contact getContact() {
				if(contactInfo==null){
				    String target = conversationModel.getTarget();
                    // The first 8 characters are the account prefix and the rest is the user id,
                    // so targets must be at least 8 characters long.
                    String accountId = target.substring(0,8);
					contactInfo=(ContactImpl)ContactFactory.createContact(target.substring(8), AccountPrefs.getPrefix(accountId));
					contactInfo.setPrefix(accountId);
				}
				return contactInfo;
			}
		};
	}
}
