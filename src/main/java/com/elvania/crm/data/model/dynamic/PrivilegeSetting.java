package com.elvania.crm.data.model.dynamic;

import java.io.Serializable;
import java.util.List;

/**
 * Departments and CRM groups a post can be made visible to.
 */
public class PrivilegeSetting implements Serializable {
    private static final long serialVersionUID = -8446442711925618688L;

    private List<DynamicGroup> departmengList;
    private List<DynamicGroup> crmGroupList;

    public List<DynamicGroup> getDepartmengList() {
        return departmengList;
    }

    public List<DynamicGroup> getCrmGroupList() {
        return crmGroupList;
    }
}
