/*
 * Describes one approval flow: id and name, cc recipients held both as a string and as a list of
 * CcUsersBean, an agenter, an isRemoveCc flag and the template flow items. Only the two cc fields
 * can be changed through this class.
 */
package com.elvania.crm.data.model.approval;

import java.io.Serializable;
import java.util.List;

public class Flow implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    /**
     * cc and ccUsers are set separately; nothing here keeps the string and the list in step.
     */
    private String cc;
    private List<CcUsersBean> ccUsers;
    private AgenterBean agenter;
    /**
     * An int flag; this class gives no meaning to its values.
     */
    private int isRemoveCc;
    private List<AprvTemplateFlowItemBean> aprvTemplateFlowItems;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public List<CcUsersBean> getCcUsers() {
        return ccUsers;
    }

    public void setCcUsers(List<CcUsersBean> ccUsers) {
        this.ccUsers = ccUsers;
    }

    public AgenterBean getAgenter() {
        return agenter;
    }

    public int getIsRemoveCc() {
        return isRemoveCc;
    }

    public List<AprvTemplateFlowItemBean> getAprvTemplateFlowItems() {
        return aprvTemplateFlowItems;
    }
}
