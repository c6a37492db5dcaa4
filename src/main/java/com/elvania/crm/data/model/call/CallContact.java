/*
 * Stores call contacts in the local call_contact table through CallContactDaoImpl. The constants
 * ID, FLAG and UPDATED_DATE name columns for queries. Each row carries an owner user id, a flag,
 * two names and three phone fields, and clone gives a field-by-field copy.
 */
package com.elvania.crm.data.model.call;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.call.CallContactDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A number to call: a customer contact (flag contact/customer/lead), a colleague (companyPhone) or a device contact (localPhone), with one or more of its numbers.
 */
@DatabaseTable(tableName = "call_contact", daoClass = CallContactDaoImpl.class)
public class CallContact extends DbEntity implements Cloneable {
    /**
     * These strings equal the field names, which ORMLite uses as column names by default, so
     * queries built from them match only while the fields keep these names.
     */
    public static final String ID = "id";
    public static final String FLAG = "flag";
    public static final String UPDATED_DATE = "updatedDate";
    @DatabaseField
    private Long id;
    @DatabaseField
    private Long userId;
    @DatabaseField
    private String flag;
    @DatabaseField
    private String name;
    @DatabaseField
    private String custName;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String tel;
    @DatabaseField
    private String compTel;
    /**
     * A primitive long, so an unset value is 0 and sorts lowest; this class has a getter for it
     * but no setter.
     */
    @DatabaseField
    private long updatedDate;

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCompTel() {
        return compTel;
    }

    public void setCompTel(String compTel) {
        this.compTel = compTel;
    }

    public long getUpdatedDate() {
        return updatedDate;
    }

    /**
     * Object.clone copies each field. The fields declared here are Long, String or long, which are
     * immutable or primitive, so the copy shares nothing mutable from this class. The covariant
     * return type spares callers a cast.
     */
    @Override
    public CallContact clone() throws CloneNotSupportedException {
        return (CallContact) super.clone();
    }
}
