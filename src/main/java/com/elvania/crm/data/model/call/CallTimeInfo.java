package com.elvania.crm.data.model.call;

import java.io.Serializable;

/**
 * The tenant's call minutes (action_call_get_call_time_info); callTime 1 means minutes have been set up.
 */
public class CallTimeInfo implements Serializable {
    private int callTime;
    private int totalTime;
    private int usedTime;
    private int leftTime;

    public int getCallTime() {
        return callTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getUsedTime() {
        return usedTime;
    }

    public int getLeftTime() {
        return leftTime;
    }
}
