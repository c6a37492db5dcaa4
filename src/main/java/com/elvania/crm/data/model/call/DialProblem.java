package com.elvania.crm.data.model.call;

import java.io.Serializable;

/**
 * A problem a caller can report about a call (action_call_list_dial_problem); checked when picked.
 */
public class DialProblem implements Serializable {
    private int problemId;
    private String descn;
    private boolean checked;

    public int getProblemId() {
        return problemId;
    }

    public String getDescn() {
        return descn;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
