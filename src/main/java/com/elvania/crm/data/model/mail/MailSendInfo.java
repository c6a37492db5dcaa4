package com.elvania.crm.data.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * What the server gives to start a mail: sender account, signature, the original mail's
 * recipients, body and attachments, and the new mail's id.
 */
public class MailSendInfo implements Serializable {

    private String emailId;
    private Accounts defaultAccount;
    private Signatures defaultSignature;
    private EmailDetails emailDetails;
    private String editorContent;
    private List<MailAttachment> oldEmailAttachments;

    public String getEmailId() {
        return emailId;
    }

    public Accounts getDefaultAccount() {
        return defaultAccount;
    }

    public Signatures getDefaultSignature() {
        return defaultSignature;
    }

    public EmailDetails getEmailDetails() {
        return emailDetails;
    }

    public String getEditorContent() {
        return editorContent;
    }

    public List<MailAttachment> getOldEmailAttachments() {
        return oldEmailAttachments;
    }
}
