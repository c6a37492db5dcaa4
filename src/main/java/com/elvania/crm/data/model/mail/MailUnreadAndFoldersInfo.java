/*
 * Read-only bundle of unread counts with the user's folder and tag lists; with no setters or
 * constructor arguments, its fields are filled from outside, for example when a server reply is
 * deserialized.
 */
package com.elvania.crm.data.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * Unread counts with the user's own folders and tags.
 */
public class MailUnreadAndFoldersInfo implements Serializable {

    private UnreadResult unreadResult;
    private List<MailBox> emailFolders;
    private List<MailBox> emailTags;

    public UnreadResult getUnreadResult() {
        return unreadResult;
    }

    public List<MailBox> getEmailFolders() {
        return emailFolders;
    }

    public List<MailBox> getEmailTags() {
        return emailTags;
    }
}
