package com.netease.event;

import com.netease.notification.CustomNotification;
import com.netease.notification.NotificationCountInfo;

import java.util.List;

/**
 * Posted on EventBus when work notifications change: COUNT carries fresh unread counts for types,
 * DELETE the types read or removed, RECIEVE a notification that has just arrived.
 */
public class CustomNotificationChangeEvent {

    public enum Event {
        COUNT, DELETE, RECIEVE
    }

    private Event event;
    private List<String> types;
    private List<NotificationCountInfo> countList;
    private CustomNotification notificaton;

    public CustomNotificationChangeEvent(Event event, List<String> types) {
        this.event = event;
        this.types = types;
    }

    public CustomNotificationChangeEvent(Event event, List<String> types, List<NotificationCountInfo> countList) {
        this(event, types);
        this.countList = countList;
    }

    public CustomNotificationChangeEvent(CustomNotification notificaton) {
        this(Event.RECIEVE, null);
        this.notificaton = notificaton;
    }

    public Event getEvent() {
        return event;
    }

    public List<String> getTypes() {
        return types;
    }

    public List<NotificationCountInfo> getCountList() {
        return countList;
    }

    public CustomNotification getnotificaton() {
        return notificaton;
    }
}
