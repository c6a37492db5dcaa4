/*
 * Maps one contact to the ORMLite table customer_contact, with CustomerContactDaoImpl named as the
 * DAO class ORMLite uses for it. Each annotated field is a column, and the accessors only read and
 * write those fields without conversion or checks. Dates are kept as the strings given, so
 * comparing or ordering them depends on their text format.
 */
package com.elvania.crm.data.model.customer;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.customer.CustomerContactDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** A contact of a customer, kept in the local CustomerContact table. */
@DatabaseTable(tableName = "customer_contact", daoClass = CustomerContactDaoImpl.class)
public class CustomerContact extends DbEntity implements Serializable {

    @DatabaseField
    private Long id;
    @DatabaseField
    private Long ownerId;
    @DatabaseField
    private Long customerId;
    @DatabaseField
    private String customerName;
    @DatabaseField
    private String name;
    @DatabaseField
    private String title;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String tel;
    @DatabaseField
    private String email;
    /**
     * dataSource is a nullable Long column, so an unset value is stored as SQL NULL rather than 0.
     */
    @DatabaseField
    private Long dataSource;
    /**
     * createdDate and updatedDate are String columns, so the database sorts and compares them as
     * text, not as points in time.
     */
    @DatabaseField
    private String createdDate;
    @DatabaseField
    private String updatedDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getDataSource() {
        return dataSource;
    }

    public void setDataSource(Long dataSource) {
        this.dataSource = dataSource;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }
}
