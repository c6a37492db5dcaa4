/*
 * Read-only holder of the tenant's latest announcement: its text, a data id, and Long creation and
 * expiry dates, with no setters.
 */
package com.netease.notification;

import java.io.Serializable;

/**
 * The latest announcement of the tenant (action_announcement_getLastest).
 */
public class Announcement implements Serializable {
    private Long dataId;
    private String announcement;
    private Long createDate;
    private Long expiredDate;

    public Long getDataId() {
        return dataId;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public Long getExpiredDate() {
        return expiredDate;
    }
}
