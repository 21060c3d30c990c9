// Stand-in for the IM SDK's emoji parser: this app has no emoji set, so text stays as it is.
package com.alibaba.mobileim.utility;

public class TextEmojiParser {
    private static final TextEmojiParser INSTANCE = new TextEmojiParser();

    public static TextEmojiParser getInstance() {
        return INSTANCE;
    }

    public String parseEmoji(String text) {
        return text;
    }
}
