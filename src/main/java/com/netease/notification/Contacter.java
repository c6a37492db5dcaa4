/*
 * Read-only holder of a contact notice: the contact's id and name and the notice's msg and msgInfo
 * texts, with no setters.
 */
package com.netease.notification;

import java.io.Serializable;

/**
 * Content of a contact notice.
 */
public class Contacter implements Serializable {
    private Long contId;
    private String contactName;
    private String msg;
    private String msgInfo;

    public Long getContId() {
        return contId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgInfo() {
        return msgInfo;
    }
}
