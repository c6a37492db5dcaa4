/*
 * Read-only holder of an opportunity notice: the opportunity's id and name and the notice's msg
 * and msgInfo texts, with no setters.
 */
package com.netease.notification;

import java.io.Serializable;

/**
 * Content of an opportunity notice.
 */
public class Opportunity implements Serializable {
    private Long oppoId;
    private String oppoName;
    private String msg;
    private String msgInfo;

    public Long getOppoId() {
        return oppoId;
    }

    public String getOppoName() {
        return oppoName;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgInfo() {
        return msgInfo;
    }
}
