/*
 * One stored unread count, mapped by ORMLite to the mail_unread_count table through
 * MailUnreadCountDaoImpl. Each row pairs an id and a count with a flag saying whether the id is a
 * system folder, and with the user it belongs to.
 */
package com.elvania.crm.data.model.mail;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.mail.MailUnreadCountDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Unread mails of a user's folder (systemFolder) or tag.
 */
@DatabaseTable(tableName = "mail_unread_count", daoClass = MailUnreadCountDaoImpl.class)
public class MailUnreadCount extends DbEntity implements Serializable {

    @DatabaseField
    private Long folderId;
    /**
     * Integer, so a missing count stays null, and unboxing it into an int then throws
     * NullPointerException.
     */
    @DatabaseField
    private Integer unreadCount;
    /**
     * Primitive, so an unset flag is stored as false.
     */
    @DatabaseField
    private boolean systemFolder;
    /**
     * Boxed; null is stored as NULL in the column.
     */
    @DatabaseField
    private Long userId;

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isSystemFolder() {
        return systemFolder;
    }

    public void setSystemFolder(boolean systemFolder) {
        this.systemFolder = systemFolder;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
