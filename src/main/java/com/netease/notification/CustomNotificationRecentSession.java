package com.netease.notification;

import java.io.Serializable;

public class CustomNotificationRecentSession implements Serializable {
}
