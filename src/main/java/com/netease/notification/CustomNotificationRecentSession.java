package com.netease.notification;

import com.elvania.crm.storage.MainApplication;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import java.io.Serializable;

/**
 * The latest state of one work-notification type, as the conversation list shows it (action_get_notification_recent).
 */
public class CustomNotificationRecentSession implements Serializable {
    private String messageType;
    private int unreadCount;
    private long lastUpdatedTime;
    private String content;

    public String getMessageType() {
        return messageType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public String getContent() {
        return content;
    }

    /** The conversation-list row of this type: its contact id is the type name. */
    public XRecentContact toXRecentContact() {
        XRecentContact contact = new XRecentContact();
        contact.setContactId(messageType);
        contact.setContent(content == null ? null : CustomNotification.getTitle(MainApplication.getInstance(), messageType, content));
        contact.setMsgType(MsgTypeEnum.tip);
        contact.setTime(lastUpdatedTime);
        contact.setUnreadCount(unreadCount);
        return contact;
    }
}
