/*
 * Marks ContactInfo types as people; it adds no members of its own.
 */
package com.alibaba.mobileim.gingko.model.e;

import com.alibaba.mobileim.contact.ContactInfo;

public interface Person extends ContactInfo {
}
