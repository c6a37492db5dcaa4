/*
 * Gson model for a call response with six fields, each marked @Expose and mapped by
 * @SerializedName to a JSON key of the same name, reached through plain getters and setters. Being
 * Serializable, an instance can be put into an Intent extra or a Bundle.
 */
package com.elvania.crm.activity.call;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallResult implements Serializable{

    @Expose
    @SerializedName("sessionID")
    private String sessionID;

    @Expose
    @SerializedName("displayNbr")
    private String displayNbr;

    @Expose
    @SerializedName("detailId")
    private String detailId;

    @Expose
    @SerializedName("calleeNbr")
    private String calleeNbr;

    @Expose
    @SerializedName("calleeDisplayNbr")
    private String calleeDisplayNbr;

    /**
     * A primitive int, so it stays 0 when the JSON has no callType key, while the String fields
     * stay null in that case.
     */
    @Expose
    @SerializedName("callType")
    private int callType;

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getDisplayNbr() {
        return displayNbr;
    }

    public void setDisplayNbr(String displayNbr) {
        this.displayNbr = displayNbr;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getCalleeNbr() {
        return calleeNbr;
    }

    public void setCalleeNbr(String calleeNbr) {
        this.calleeNbr = calleeNbr;
    }

    public String getCalleeDisplayNbr() {
        return calleeDisplayNbr;
    }

    public void setCalleeDisplayNbr(String calleeDisplayNbr) {
        this.calleeDisplayNbr = calleeDisplayNbr;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

}
