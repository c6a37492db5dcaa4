/*
 * Read-only record of one notification type's key, display name and unread count; the count reads
 * 0 when never set.
 */
package com.netease.notification;

import java.io.Serializable;

/**
 * Unread count of one notification type (action_get_notification_unread_count).
 */
public class NotificationCountInfo implements Serializable {
    private String messageType;
    private String name;
    private int count;

    public String getMessageType() {
        return messageType;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
