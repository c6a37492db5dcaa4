package com.elvania.crm.data.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * A mail as read from the server, with its attachments.
 */
public class MailPreviewInfo implements Serializable {

    private MailPreview email;
    private List<MailAttachment> attachments;

    public MailPreview getEmail() {
        return email;
    }

    public List<MailAttachment> getAttachments() {
        return attachments;
    }
}
