/*
 * Maps one ORMLite row of table mail_contact through MailContactsDaoImpl. Stored columns place a
 * contact under first and second group ids for an employee. checked and contacts live only in
 * memory for the picker, so a tick or a group's children are lost when rows are reloaded. The
 * group ids have setters but no getters here.
 */
package com.elvania.crm.data.model.mail;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.mail.MailContactsDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A mail contact, or a group of them (contacts) in the two-level contact picker. Cached per
 * employee (empId) under a first- and second-level group.
 */
@DatabaseTable(tableName = "mail_contact", daoClass = MailContactsDaoImpl.class)
public class MailContact extends DbEntity implements Serializable {

    @DatabaseField
    private String id;
    @DatabaseField
    private Long userId;
    @DatabaseField
    private String name;
    /**
     * No setter; it is filled only by code that writes fields directly, such as ORMLite on load.
     */
    @DatabaseField
    private String mailAddress;
    @DatabaseField
    private Long empId;
    @DatabaseField
    private Long firstGroupId;
    @DatabaseField
    private Long secondGroupId;
    /**
     * Not persisted; starts false on every new or loaded instance.
     */
    private boolean checked;
    /**
     * Children of a group entry; null for a plain contact unless set, and not stored with the row.
     */
    private ArrayList<MailContact> contacts;

    /**
     * Flips only this entry's checked flag; children in contacts keep their own state, so ticking
     * a group leaves its members unchanged.
     */
    public void toggle() {
        checked = !checked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getMailAddress() {
        return mailAddress;
    }

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public void setFirstGroupId(Long firstGroupId) {
        this.firstGroupId = firstGroupId;
    }

    public void setSecondGroupId(Long secondGroupId) {
        this.secondGroupId = secondGroupId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ArrayList<MailContact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<MailContact> contacts) {
        this.contacts = contacts;
    }
}
