// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk.msg.constant;

/** Kinds of team notification message. */
public enum NotificationType {
    KickMember, LeaveTeam, DismissTeam
}
