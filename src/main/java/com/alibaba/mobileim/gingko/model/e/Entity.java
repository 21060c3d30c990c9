/*
 * Contract for items that expose a numeric id and a name.
 */
package com.alibaba.mobileim.gingko.model.e;

public interface Entity {
    public long getId();
    public String getName();
}
