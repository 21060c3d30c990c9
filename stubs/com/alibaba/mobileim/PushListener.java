// Stand-in for the IM SDK's listener of pushed messages (one callback for a contact's message, one
// for a tribe's).
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.e.TribeInfo;

public interface PushListener {
    void onPushMessage(ContactInfo contact, YWMessage message);

    void onPushMessage(TribeInfo tribe, YWMessage message);
}
