// Stand-in for the IM SDK's template message: a message with a title and a summary of its own.
package com.alibaba.mobileim.gingko.model.message;

public class TemplateMessage extends Message {
    private String title;
    private String summary;

    public String getTitle() {
        return title;
    }

    @Override
    public String getSummary() {
        return summary;
    }
}
