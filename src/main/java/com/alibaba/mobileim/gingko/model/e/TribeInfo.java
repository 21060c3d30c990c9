/*
 * Entity that also reports whether it is normal; Tribe answers this from its recType.
 */
package com.alibaba.mobileim.gingko.model.e;

public interface TribeInfo extends Entity {
    public boolean isNormal();
}
