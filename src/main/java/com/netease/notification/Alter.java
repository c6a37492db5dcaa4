package com.netease.notification;

import java.io.Serializable;

/**
 * Content of a dynamic (feed) notice: who did what, and on which dynamic.
 */
public class Alter implements Serializable {
    private String title;
    private String fromName;
    private Long dynamicId;

    public String getTitle() {
        return title;
    }

    public String getFromName() {
        return fromName;
    }

    public Long getDynamicId() {
        return dynamicId;
    }
}
