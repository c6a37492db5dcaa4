// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk;

/** Texts of the SDK's status-bar notices. */
public class NimStrings {
    public String status_bar_multi_messages_incoming;
    public String status_bar_image_message;
    public String status_bar_audio_message;
    public String status_bar_custom_message;
    public String status_bar_file_message;
    public String status_bar_location_message;
    public String status_bar_notification_message;
}
