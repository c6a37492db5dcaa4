/*
 * A territory row in the local territories table, handled by TerritoriesDaoImpl through ORMLite,
 * with an id, a name, a level and a parentId.
 */
package com.elvania.crm.data.model.approval;

import com.elvania.crm.data.model.DbEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable(tableName = "territories", daoClass = com.elvania.crm.storage.dao.approval.TerritoriesDaoImpl.class)
public class Territories extends DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField private Long id;
    @DatabaseField private String name;
    @DatabaseField private String level;
    @DatabaseField private Long parentId;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
