// Stand-in for the IM SDK's message body: the summary shown in lists and notifications.
package com.alibaba.mobileim.conversation;

public interface YWMessageBody {
    String getSummary();
}
