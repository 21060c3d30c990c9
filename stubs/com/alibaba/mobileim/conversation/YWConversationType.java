// Stand-in for the IM SDK's conversation types; only those the IM screens test for.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P(1),
    /** A conversation with a shop's customer service (one-to-one too). */
    SHOP(2),
    Tribe(3);

    private final int value;

    YWConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
