/*
 * Four read-only int counters, for apply, approve, handle and cc. As primitives, each reads 0
 * until set.
 */
package com.elvania.crm.data.model.approval;

public class UnReadCount {

    private int applyCount;
    private int approveCount;
    private int handleCount;
    private int ccCount;

    public int getApplyCount() {
        return applyCount;
    }

    public int getApproveCount() {
        return approveCount;
    }

    public int getHandleCount() {
        return handleCount;
    }

    public int getCcCount() {
        return ccCount;
    }
}
