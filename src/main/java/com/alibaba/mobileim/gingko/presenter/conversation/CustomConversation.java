/*
 * Presenter for Custom-type conversations. Its id is read from the model's current target, and the
 * target seen at construction is also kept in a field. Its default listener is an empty custom
 * body.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.conversation.ConversationBody;
import com.alibaba.mobileim.conversation.CustomConversationBody;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.presenter.account.LoginManager;

public class CustomConversation extends ConversationPresenter implements ExtendedConversation {

	protected String target;

	protected CustomConversation(LoginManager account, ItemListener listener,
			ConversationModel model, Context context) {
		super(account, listener, model, context);
		target=model.getTarget();
	}

	@Override
	public String getConversationId() {
		return conversationModel.getTarget();
	}

	@Override
	public ConversationBody createDefaultListener() {
		return new CustomConversationBody(){};
	}
}
