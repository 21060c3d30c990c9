// Stand-in for the IM SDK's template message: a message with a title and a summary of its own.
package com.alibaba.mobileim.gingko.model.message;

public class TemplateMessage extends Message {
    private String title;
    private String summary;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
