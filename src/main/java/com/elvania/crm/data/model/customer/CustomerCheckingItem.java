/*
 * Holds one row of a duplicate-check answer as plain mutable fields, each with a getter and
 * setter, and adds no logic, equality or validation.
 */
package com.elvania.crm.data.model.customer;

import java.io.Serializable;

/** A row of the duplicate check result. */
public class CustomerCheckingItem implements Serializable {

    /**
     * type is a primitive int, so a row built without setType reads as 0 rather than null, and
     * code that branches on type cannot tell 0 from an unset value.
     */
    private int type;
    /**
     * customerid, ownerId and poolid are boxed Long values and stay null until set.
     */
    private Long customerid;
    private String customerName;
    private String name;
    private String describre;
    private Long ownerId;
    private Long poolid;
    private String poolName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getCustomerid() {
        return customerid;
    }

    public void setCustomerid(Long customerid) {
        this.customerid = customerid;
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

    public String getDescribre() {
        return describre;
    }

    public void setDescribre(String describre) {
        this.describre = describre;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getPoolid() {
        return poolid;
    }

    public void setPoolid(Long poolid) {
        this.poolid = poolid;
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }
}
