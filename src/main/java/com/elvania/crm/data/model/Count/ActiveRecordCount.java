/*
 * Has no setters and no constructor arguments, so its type id, name and count list can be filled
 * only by reflection, and each stays null until then.
 */
package com.elvania.crm.data.model.Count;

import java.io.Serializable;
import java.util.List;

/**
 * 活动记录统计：一种活动类型及各人的条数
 */
public class ActiveRecordCount implements Serializable {

    private Long itemTypeId;
    private String itemTypeName;
    private List<CountInfo> countInfo;

    public Long getItemTypeId() {
        return itemTypeId;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public List<CountInfo> getCountInfo() {
        return countInfo;
    }
}
