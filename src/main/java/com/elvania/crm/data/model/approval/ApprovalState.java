/*
 * Read-only view of an approval flow: a process name, a separate executor node and the list of
 * flow nodes, with no setters.
 */
package com.elvania.crm.data.model.approval;

import java.util.ArrayList;

public class ApprovalState {

    private String processName;
    private FlowNode exectorNode;
    private ArrayList<FlowNode> items;

    public String getProcessName() {
        return processName;
    }

    public FlowNode getExectorNode() {
        return exectorNode;
    }

    public ArrayList<FlowNode> getItems() {
        return items;
    }
}
