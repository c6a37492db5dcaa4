package com.netease.notification;

import java.io.Serializable;

public class NotificationCountInfo implements Serializable {
}
