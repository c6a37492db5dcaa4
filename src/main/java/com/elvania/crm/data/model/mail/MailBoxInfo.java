/*
 * Wraps a list of MailBox folders from the server; with no setter, the list is null if the answer
 * lacks it.
 */
package com.elvania.crm.data.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * A user's own mail folders.
 */
public class MailBoxInfo implements Serializable {

    private List<MailBox> emailFolders;

    public List<MailBox> getEmailFolders() {
        return emailFolders;
    }
}
