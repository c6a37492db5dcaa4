package com.elvania.crm.data.model.call;

import java.io.Serializable;

/**
 * The server's reply to a dial request: the call session, its record and the number shown to the callee.
 */
public class Dialing implements Serializable {
    private String sessionID;
    private Long detailId;
    private String displayNbr;

    public String getSessionID() {
        return sessionID;
    }

    public Long getDetailId() {
        return detailId;
    }

    public String getDisplayNbr() {
        return displayNbr;
    }
}
