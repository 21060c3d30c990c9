// Stand-in for the IM SDK's body of a one-to-one conversation: the contact.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.ContactInfo;

public interface P2PConversation {
    ContactInfo getContact();
}
