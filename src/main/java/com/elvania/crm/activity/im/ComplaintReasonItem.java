package com.elvania.crm.activity.im;

import java.io.Serializable;

/**
 * A reason, or a type under a reason, for reporting a chat (action_complaint_reason / _type). A reason
 * with children (hasChildren 1) opens its types.
 */
public class ComplaintReasonItem implements Serializable {
    private long id;
    private String name;
    private Long type;
    private int hasChildren;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getType() {
        return type;
    }

    public int getHasChildren() {
        return hasChildren;
    }
}
