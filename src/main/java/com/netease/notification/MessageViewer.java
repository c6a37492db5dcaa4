package com.netease.notification;

/**
 * What the conversation list shows of a conversation's last message.
 */
public class MessageViewer {
    private String displayContent;

    public String getDisplayContent() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }
}
