// Stand-in for the IM SDK's contact type (passed to push listeners).
package com.alibaba.mobileim.contact;

public interface ContactInfo {
}
