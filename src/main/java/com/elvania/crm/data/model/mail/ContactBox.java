/*
 * Maps table mail_contact_box through ContactboxDaoImpl. The only column declared here is userId,
 * held as a boxed Long so it may be null.
 */
package com.elvania.crm.data.model.mail;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.mail.ContactboxDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A contact mail box of a user.
 */
@DatabaseTable(tableName = "mail_contact_box", daoClass = ContactboxDaoImpl.class)
public class ContactBox extends DbEntity implements Serializable {

    @DatabaseField
    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
