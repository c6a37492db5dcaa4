/*
 * Read-only holder of a lead notice: the lead's id and name and the notice's msg and msgInfo
 * texts, with no setters.
 */
package com.netease.notification;

import java.io.Serializable;

/**
 * Content of a lead notice.
 */
public class Leads implements Serializable {
    private Long leadsId;
    private String leadsName;
    private String msg;
    private String msgInfo;

    public Long getLeadsId() {
        return leadsId;
    }

    public String getLeadsName() {
        return leadsName;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgInfo() {
        return msgInfo;
    }
}
