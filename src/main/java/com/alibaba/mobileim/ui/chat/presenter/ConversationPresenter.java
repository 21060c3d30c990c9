package com.alibaba.mobileim.ui.chat.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactProfileCallback;
import com.alibaba.mobileim.contact.CrossContactProfileCallback;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.ConversationListener;
import com.alibaba.mobileim.conversation.P2PConversation;
import com.alibaba.mobileim.conversation.TribeConversationInfo;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.ui.chat.view.IListView;
import com.alibaba.mobileim.ui.chat.view.INormalChattingDetailView;

import java.util.List;

public class ConversationPresenter extends ChattingPresenter {
    private static final String TAG = ConversationPresenter.class.getSimpleName();
    private INormalChattingDetailView chattingView;
    private ConversationListener unreadCountListener = new ConversationListener() {
        @Override
        public void onUnreadChange() {
            int unreadMsgCount = 0;

            // 其他会话的未读数 = 总未读数 - 当前会话未读数
            if (conversationManager != null) {
                unreadMsgCount = conversationManager.getAllUnreadCount()
                        - conversation.getUnreadCount();
            }

            chattingView.setUnReadCount(unreadMsgCount);
        }
    };

    public ConversationPresenter(Activity activity, Bundle bundle, View rootView, INormalChattingDetailView view) {
        super(activity, bundle, rootView, view);
        this.chattingView = view;
    }

    @Override
    public void saveTopConversation() {
        super.saveTopConversation();

        updateTitle();
    }

    @Override
    public boolean loadConversation() {
        if (!super.loadConversation()) {
            return false;
        }
        chattingView.cancelAnimation();
        updateTitle();

        return true;
    }

    @Override
    public List<YWMessage> bindListView(IListView view) {
        int unreadMsgCount = 0;
        if (conversationManager != null) {
            conversationManager.addTotalUnreadChangeListener(unreadCountListener);
            unreadMsgCount = conversationManager.getAllUnreadCount() - conversation.getUnreadCount();
        }

        chattingView.setUnReadCount(unreadMsgCount);

        return super.bindListView(view);
    }

    private void updateTitle() {
        chattingView.setConversationName(getConversationName());

    }

    public String getConversationName() {
        if (!TextUtils.isEmpty(subtitle)) {
            return subtitle;
        }
        if (conversation == null) {
            return "";
        }
        YWConversationType type = conversation.getConversationType();
        if (type == YWConversationType.Tribe) {
            TribeConversationInfo tribeInfo = (TribeConversationInfo) conversation.getConversationBody();
            subtitle = tribeInfo.getTribe().getTribeName();
        } else {
            P2PConversation p2pConv = (P2PConversation) conversation.getConversationBody();
            ContactInfo contactInfo = p2pConv.getContact();
            String userId = contactInfo.getUserId();
            String appKey = contactInfo.getAppKey();
            subtitle = userId;
            CrossContactProfileCallback crossCallback = WXAPI.getInstance().getCrossContactProfileCallback();
            if (crossCallback != null) {
                ContactInfo userProfile = crossCallback.onFetchContactInfo(userId, appKey);
                if (userProfile != null && !TextUtils.isEmpty(userProfile.getShowName())) {
                    subtitle = userProfile.getShowName();
                    return subtitle;
                }
            } else {
                ContactProfileCallback callback = WXAPI.getInstance().getContactProfileCallback();
                if (callback != null) {
                    ContactInfo userProfile = callback.onFetchContactInfo(userId);
                    if (userProfile != null && !TextUtils.isEmpty(userProfile.getShowName())) {
                        subtitle = userProfile.getShowName();
                        return subtitle;
                    }
                }
            }
            ContactInfo profile = WXAPI.getInstance().getWXIMContact(userId);
            if (profile != null && !TextUtils.isEmpty(profile.getShowName())) {
                subtitle = profile.getShowName();
            }
        }
        return subtitle;
    }

    public void logPrepareMsg(int index) {
        Logger.debug(TAG, "onPrepareMsg" + index);
    }

    public void onIndexSelected(int position) {
    }

    @Override
    public void registerListeners() {
        super.registerListeners();
        if (conversationManager != null)
            conversationManager.removeTotalUnreadChangeListener(unreadCountListener);
    }

    public void showMessageMenu(final int index, View container) {
        super.showMessageMenu(index, getConversationName(), container);
    }

    public void finishChatting() {
        activity.finish();
        activity.overridePendingTransition(0, 0);
        if (conversationManager != null)
            conversationManager.removeTotalUnreadChangeListener(unreadCountListener);
    }

    @Override
    public void clearTopConversation() {
        super.clearTopConversation();
        if (conversationManager != null) {
            conversationManager.removeTotalUnreadChangeListener(unreadCountListener);
        }

    }

    @Override
    public void onImageClick(int position, View v) {
        if (position < 0 || position >= messages.size()) {
            return;
        }

        YWMessage msg = messages.get(position);

        if (msg == null)
            return;

        // 语音消息
        if (msg.getSubType() == 2) {
            chattingView.playAudio(msg, (View) v.getParent(), position);
        } else {
            super.onImageClick(position, v);
        }
    }

    public Conversation getConversation() {
        return conversation;
    }

}
