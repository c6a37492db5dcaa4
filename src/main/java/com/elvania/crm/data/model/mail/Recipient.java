/*
 * Name and address of one recipient, the element type of MailPreview's recipient lists; nothing
 * here stops either field from being null.
 */
package com.elvania.crm.data.model.mail;

import java.io.Serializable;

/**
 * A recipient of a mail: name and address.
 */
public class Recipient implements Serializable {

    private String name;
    private String mail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
