// Stand-in for the IM SDK's body of a tribe (group) conversation: the tribe.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.e.TribeInfo;

public interface TribeConversationInfo {
    TribeInfo getTribe();
}
