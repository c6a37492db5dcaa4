/*
 * Describes one approval document as listed: id, code and name, a display name, a numeric state
 * with its text, the last change time as a string, a read flag and the attached approvers. Every
 * field is read-only through this class.
 */
package com.elvania.crm.data.model.approval;

import java.io.Serializable;
import java.util.List;

public class AprovalDocumentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String icon;
    private String name;
    private Long code;
    private String displayName;
    private int state;
    private String stateDes;
    private String modifyOn;
    private boolean isRead;
    private List<ApproverBean> approvers;

    public Long getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public Long getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getState() {
        return state;
    }

    public String getStateDes() {
        return stateDes;
    }

    public String getModifyOn() {
        return modifyOn;
    }

    /**
     * Named isIsRead, so JavaBean tools see the property as "isRead", not "read".
     */
    public boolean isIsRead() {
        return isRead;
    }

    public List<ApproverBean> getApprovers() {
        return approvers;
    }
}
