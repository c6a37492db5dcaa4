package com.elvania.crm.data.model.approval;

public class UnReadCount {

    private int applyCount;
    private int approveCount;
    private int handleCount;
    private int ccCount;
}
