/*
 * Maps one ORMLite row of table mail_box through MailBoxsDaoImpl. Folders and tags share one
 * table, with folderName or tagName filled as fits, and MailBoxInfo carries a list of them from
 * the server.
 */
package com.elvania.crm.data.model.mail;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.mail.MailBoxsDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A mail folder (systemFolder) or tag of a user, with its unread count.
 */
@DatabaseTable(tableName = "mail_box", daoClass = MailBoxsDaoImpl.class)
public class MailBox extends DbEntity implements Serializable {

    /**
     * A String held in a plain column, not an ORMLite id.
     */
    @DatabaseField
    private String id;
    @DatabaseField
    private String folderName;
    /**
     * No setter; it is filled only by code that writes fields directly, such as ORMLite when
     * loading a row.
     */
    @DatabaseField
    private String tagName;
    /**
     * setUnreadCount stores any int, negative included, with no check.
     */
    @DatabaseField
    private int unreadCount;
    /**
     * Defaults to false, so a new row counts as a user folder or tag until setSystemFolder(true)
     * is called.
     */
    @DatabaseField
    private boolean systemFolder;
    @DatabaseField
    private Long userId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getTagName() {
        return tagName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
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
