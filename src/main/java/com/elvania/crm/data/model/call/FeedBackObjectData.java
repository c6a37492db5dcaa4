/*
 * Collects one call's details for a feedback report: record id, caller and callee numbers, call
 * time, the chosen problem id, and the device's terminal, operating system and model. Every field
 * can be set, but only callDateTime can be read back through this class.
 */
package com.elvania.crm.data.model.call;

import java.io.Serializable;

/**
 * The call a feedback is about, sent as JSON with action_call_save_feedback_new.
 */
public class FeedBackObjectData implements Serializable {
    private long dataId;
    private String callerNbr;
    private String calleeNbr;
    /**
     * A long, so it reads 0 if never set; this class fixes no unit for it.
     */
    private long callDateTime;
    /**
     * An int, like DialProblem.getProblemId, so a picked problem's id can be copied straight in.
     */
    private int problemId;
    private String terminalDevice;
    private String operationSystem;
    private String deviceModel;

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public void setCallerNbr(String callerNbr) {
        this.callerNbr = callerNbr;
    }

    public void setCalleeNbr(String calleeNbr) {
        this.calleeNbr = calleeNbr;
    }

    public long getCallDateTime() {
        return callDateTime;
    }

    public void setCallDateTime(long callDateTime) {
        this.callDateTime = callDateTime;
    }

    public void setProblemId(int problemId) {
        this.problemId = problemId;
    }

    public void setTerminalDevice(String terminalDevice) {
        this.terminalDevice = terminalDevice;
    }

    public void setOperationSystem(String operationSystem) {
        this.operationSystem = operationSystem;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
