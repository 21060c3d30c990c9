// Stand-in for the IM SDK's account types; only the one the app signs in with.
package com.alibaba.mobileim;

public enum YWAccountType {
    wx(0);

    private final int value;

    YWAccountType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
