/*
 * One step of an approval template flow: a user id and display name that can be read and changed,
 * plus this step's list of approvers, which is read-only here.
 */
package com.elvania.crm.data.model.approval;

import com.elvania.crm.listener.DislayNameAccessible;
import com.elvania.crm.listener.UserIdAccessible;
import java.io.Serializable;
import java.util.List;

public class AprvTemplateFlowItemBean implements Serializable, DislayNameAccessible, UserIdAccessible {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private String displayName;
    /**
     * Reuses ApproverBean, so each approver here has the same id, name and department fields as on
     * documents.
     */
    private List<ApproverBean> approvers;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<ApproverBean> getApprovers() {
        return approvers;
    }
}
