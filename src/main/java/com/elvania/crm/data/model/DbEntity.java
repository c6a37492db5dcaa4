package com.elvania.crm.data.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of the stored models: a local row id and the tenant (dbId) the row belongs to.
 */
public abstract class DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private Long locPkId;

    @DatabaseField
    private Long dbId;

    public Long getLocPkId() {
        return locPkId;
    }

    public void setLocPkId(Long locPkId) {
        this.locPkId = locPkId;
    }

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }
}
