/*
 * Maps table approval_form through FormDaoImpl with four plain columns and no accessors, so
 * outside code reaches them only by reflection, as ORMLite uses.
 */
package com.elvania.crm.data.model.form;

import com.elvania.crm.data.model.DbEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "approval_form", daoClass = com.elvania.crm.storage.dao.approval.FormDaoImpl.class)
public class Form extends DbEntity {

    @DatabaseField private Long id;
    @DatabaseField private Long userId;
    @DatabaseField private String type;
    @DatabaseField private String name;
}
