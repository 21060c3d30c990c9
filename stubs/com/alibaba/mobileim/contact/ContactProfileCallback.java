// Stand-in for the IM SDK's hook through which the host app names contacts.
package com.alibaba.mobileim.contact;

public interface ContactProfileCallback {
    ContactInfo onFetchContactInfo(String userId);
}
