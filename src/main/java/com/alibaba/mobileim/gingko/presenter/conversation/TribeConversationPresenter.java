/*
 * Runs a tribe conversation: its message list is built for the tribe id, messages go out as tribe
 * messages, and its info entity comes from the tribe presenter. Whether the conversation reports
 * changes depends on the tribe presenter having a normal entry for this tribe.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.conversation.ConversationInfo;
import com.alibaba.mobileim.conversation.TribeConversationInfo;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.e.Entity;
import com.alibaba.mobileim.gingko.model.e.Tribe;
import com.alibaba.mobileim.gingko.model.e.TribeInfo;
import com.alibaba.mobileim.gingko.presenter.account.LoginManager;
import com.alibaba.mobileim.gingko.presenter.message.MessageListPresenter;
import com.alibaba.mobileim.gingko.presenter.tribe.TribePresenter;

/**
 * 聊天会话对象<br>
 */
public class TribeConversationPresenter extends ConversationPresenter implements TimedConversation {
	private TribePresenter tribeManager;
	protected TribeConversationPresenter(LoginManager session,
			Conversation.ItemListener listener, ConversationModel dbConversation,
			Context context) {
		super(session, listener, dbConversation, context);
		// Must be assigned before the message list is built, because notifyConversationChanged
		// reads it; the list gets the negation of that result.
		tribeManager = session.getTribeManager();
		messageList = new MessageListPresenter(this.context, session,
				conversationModel.getConversationId(), conversationModel.getConversationType(), conversationModel.getTribeId(),!notifyConversationChanged());
		messageList.addChangeListener(messageCallback);
		new Handler(Looper.getMainLooper());
	}
	
	@Override
	public void sendMessage(final YWMessage message, long timeOut, DataCallback context) {
		// An already-sent message is refused with error 100 and an empty message before the base
		// class sees it.
		if(message.getHasSend() == YWMessageType.SendState.sended){
			if(context != null){
				context.onError(100, "");
			}
			return;
		}
		super.sendMessage(message, timeOut, context);
		// After the base send step, the message goes out as a tribe message, and SendCallback
		// reports back to the caller's callback.
		messagePresenter.sendTribeMessage(account.getChannelAccount(), conversationModel.getTribeId(), message, 
			new SendCallback(message,context));
	}

	@Override
	public long getTimestamp() {
		// Returns the tribe id, which notifyConversationChanged uses as the lookup key.
		return conversationModel.getTribeId();
	}

	/**
	 * True only when a tribe presenter exists and holds info for this tribe that reports isNormal.
	 */
	public boolean notifyConversationChanged() {
		if(tribeManager != null){
			TribeInfo info = tribeManager.getTribe(getTimestamp());
			return info != null && info.isNormal();
		}
		
		return false;
	}

	@Override
	public ConversationInfo createDefaultListener() {
		return new TribeConversationInfo(){

			@Override
			public Entity getEntity() {
				// Strips every "tribe" from the conversation id and parses the rest, so "tribe42"
				// gives 42; a non-numeric rest throws NumberFormatException. Without stored info,
				// a new Tribe carrying only that id is returned.
				String tribeId = conversationModel.getConversationId().replace("tribe", "");
				TribeInfo entity = tribeManager.getTribe(Long.valueOf(tribeId));
			    if(entity == null){
					Tribe tribe = new Tribe();
					entity = tribe;
					tribe.setTribeId(Long.valueOf(tribeId).longValue());
				}
			    return entity;
			}
		};
	}
	
}
