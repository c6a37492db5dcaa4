/*
 * Models one node of an approval flow as a tree. Each node carries an approver, an agenter, a
 * state with its description and colour, a change time and an approve-standard value. It may hold
 * child nodes of the same type. The parent's state and colour are stored on the node itself, so
 * one node shows both without a link back up the tree.
 */
package com.elvania.crm.data.model.approval;

import java.io.Serializable;
import java.util.List;

public class AprvFlowNodeItemsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private AgenterBean agenter;
    private ApproverBean approver;
    /**
     * Holds nodes of this same type, so the structure nests to any depth; no child keeps a link
     * back to its parent.
     */
    private List<AprvFlowNodeItemsBean> childAprvFlowItems;
    private String colorRgb;
    private String modifyOn;
    private int state;
    private String stateDesc;
    private int parentState;
    private String parentColorRgb;
    private int approveStandard;

    public AgenterBean getAgenter() {
        return agenter;
    }

    public ApproverBean getApprover() {
        return approver;
    }

    public List<AprvFlowNodeItemsBean> getChildAprvFlowItems() {
        return childAprvFlowItems;
    }

    public String getColorRgb() {
        return colorRgb;
    }

    public String getModifyOn() {
        return modifyOn;
    }

    public int getState() {
        return state;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public int getParentState() {
        return parentState;
    }

    public String getParentColorRgb() {
        return parentColorRgb;
    }

    public int getApproveStandard() {
        return approveStandard;
    }
}
