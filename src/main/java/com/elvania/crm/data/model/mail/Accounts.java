/*
 * Maps one ORMLite row of table mail_accounts through AccountsDaoImpl; AccountsInfo wraps a list
 * of these for an answer from the server.
 */
package com.elvania.crm.data.model.mail;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.mail.AccountsDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A mail account a user can send from.
 */
@DatabaseTable(tableName = "mail_accounts", daoClass = AccountsDaoImpl.class)
public class Accounts extends DbEntity implements Serializable {

    /**
     * Boxed and a plain column, not an ORMLite id, so it may be null.
     */
    @DatabaseField
    private Long id;
    /**
     * No setter; it is filled only by code that writes fields directly, such as ORMLite when
     * reading a row.
     */
    @DatabaseField
    private String emailAccount;
    @DatabaseField
    private Long userId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmailAccount() {
        return emailAccount;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
