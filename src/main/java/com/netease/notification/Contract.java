/*
 * Read-only holder of a contract notice: the contract's id and name, its flag as a string, and the
 * notice's msg and msgInfo texts, with no setters.
 */
package com.netease.notification;

import java.io.Serializable;

/**
 * Content of a contract notice; flag "2" marks a payment notice.
 */
public class Contract implements Serializable {
    private Long constId;
    private String constName;
    private String flag;
    private String msg;
    private String msgInfo;

    public Long getConstId() {
        return constId;
    }

    public String getConstName() {
        return constName;
    }

    public String getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgInfo() {
        return msgInfo;
    }
}
