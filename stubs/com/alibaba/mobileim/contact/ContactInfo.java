// Stand-in for the IM SDK's contact type: its user id, the name shown for it, its app and avatar.
package com.alibaba.mobileim.contact;

public interface ContactInfo {
    String getUserId();

    String getShowName();

    String getAppKey();

    String getAvatarPath();
}
