package com.elvania.crm.data.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * Unread counts of the system folders, the red flag box and the tags.
 */
public class UnreadResult implements Serializable {

    private List<MailUnreadCount> folders;
    private List<MailUnreadCount> redflag;
    private List<MailUnreadCount> tags;

    public List<MailUnreadCount> getFolders() {
        return folders;
    }

    public List<MailUnreadCount> getRedflag() {
        return redflag;
    }

    public List<MailUnreadCount> getTags() {
        return tags;
    }
}
