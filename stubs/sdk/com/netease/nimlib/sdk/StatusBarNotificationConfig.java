// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk;

/**
 * The stubbed SDK ignores these settings, while the NIM SDK builds its status-bar notices from
 * them.
 */
public class StatusBarNotificationConfig {
    public Class<? extends android.app.Activity> notificationEntrance;
    public int notificationSmallIconId;
    public int notificationColor;
    public String notificationSound;
    public boolean notificationFolded = true;
    public NotificationFoldStyle notificationFoldStyle = NotificationFoldStyle.ALL;
    public boolean downTimeEnableNotification = true;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public boolean showBadge = true;
    public boolean ring = true;
    public boolean vibrate = true;
    public String downTimeBegin;
    public String downTimeEnd;
    public boolean downTimeToggle;
}
