/*
 * Read-only holder of a micro-marketing notice's phone string and document name.
 */
package com.netease.notification;

import java.io.Serializable;

/**
 * Content of a micro-marketing notice.
 */
public class MicroMarketing implements Serializable {
    private String msgphone;
    private String docName;

    public String getMsgphone() {
        return msgphone;
    }

    public String getDocName() {
        return docName;
    }
}
