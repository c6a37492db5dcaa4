/*
 * Holds one page of CallRecordDetail records with a page number, a curEnd value and a hasNext
 * flag. Without a declared serialVersionUID, Java derives one from the class's shape.
 */
package com.elvania.crm.data.model.call;

import java.io.Serializable;
import java.util.List;

/**
 * A page of call records (action_call_history, action_call_record_detail_module).
 */
public class CallHistoryPage implements Serializable {
    private int curpage;
    private int curEnd;
    private boolean hasNext;
    private List<CallRecordDetail> resultList;

    public int getCurpage() {
        return curpage;
    }

    public int getCurEnd() {
        return curEnd;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public List<CallRecordDetail> getResultList() {
        return resultList;
    }
}
