/*
 * Holds one linked business item as plain, unvalidated fields that the getters return exactly as
 * set, with no database mapping. Several values have two slots in different forms, such as custId
 * and cust_id or custName and customerName. Nothing here keeps each pair in step, so a caller has
 * to read the slot that its data source fills.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * A business item (opportunity, contract...) that a form links to.
 */
public class BusinessData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String subject;

    /**
     * Numeric form of the customer id, while cust_id holds a text form. The two are independent,
     * so setting one leaves the other as it was, which is null by default.
     */
    private Long custId;

    private String cust_id;

    private String custName;

    private String customerName;

    private String compName;

    private Long ownerId;

    private Long dbId;

    /**
     * Kept as text, because no date format is parsed or checked here.
     */
    private String finishDate;

    /**
     * Also text, so an amount is not parsed as a number and keeps whatever formatting it came
     * with.
     */
    private String salesAmount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Long getCustId() {
        return custId;
    }

    public void setCustId(Long custId) {
        this.custId = custId;
    }

    public String getCust_id() {
        return cust_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public String getSalesAmount() {
        return salesAmount;
    }

    public void setSalesAmount(String salesAmount) {
        this.salesAmount = salesAmount;
    }
}
