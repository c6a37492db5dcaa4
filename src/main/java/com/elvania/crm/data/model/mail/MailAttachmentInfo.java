package com.elvania.crm.data.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * Answer to an attachment upload: the stored attachments.
 */
public class MailAttachmentInfo implements Serializable {

    private List<MailAttachment> atts;

    public List<MailAttachment> getAtts() {
        return atts;
    }
}
