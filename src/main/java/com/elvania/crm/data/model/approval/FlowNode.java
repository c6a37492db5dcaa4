/*
 * Holds one displayed flow node: name, numeric status and operate type, a finish time as text and
 * a user photo reference, all read-only here.
 */
package com.elvania.crm.data.model.approval;

import java.io.Serializable;

public class FlowNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int status;
    private int operateType;
    /**
     * Kept as a string in whatever format it arrived in; nothing parses it here.
     */
    private String finishTime;
    private String userPhoto;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getOperateType() {
        return operateType;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getUserPhoto() {
        return userPhoto;
    }
}
