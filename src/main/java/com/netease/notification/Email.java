/*
 * Read-only holder of a mail notice's mail: id, subject, folder id, sender, and a needReceipt flag
 * that reads false whenever it was never set.
 */
package com.netease.notification;

import java.io.Serializable;

/**
 * A new mail, as a mail notice carries it.
 */
public class Email implements Serializable {
    private Long dataId;
    private String subject;
    private Long folderId;
    private String sender;
    private boolean needReceipt;

    public Long getDataId() {
        return dataId;
    }

    public String getSubject() {
        return subject;
    }

    public Long getFolderId() {
        return folderId;
    }

    public String getSender() {
        return sender;
    }

    public boolean isNeedReceipt() {
        return needReceipt;
    }
}
