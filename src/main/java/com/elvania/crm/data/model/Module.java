/*
 * Row of table module through its custom DAO. Its columns are a numeric mid, the owning userId,
 * and a name and value pair, stored on top of the base row id and tenant.
 */
package com.elvania.crm.data.model;

import com.elvania.crm.storage.dao.ModuleDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A module the user may open, as the base data lists them.
 */
@DatabaseTable(tableName = "module", daoClass = ModuleDaoImpl.class)
public class Module extends DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Integer, so it can stay null when the source omits it, unlike a primitive int.
     */
    @DatabaseField
    private Integer mid;

    @DatabaseField
    private Long userId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String value;

    public Integer getMid() {
        return mid;
    }

    public void setMid(Integer mid) {
        this.mid = mid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
