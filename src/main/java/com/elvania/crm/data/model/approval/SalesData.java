/*
 * Describes one sales record by a string id, name, subject, company and customer names, and
 * customer, owner and database ids. Getters cover all fields except customerName and cust_id.
 */
package com.elvania.crm.data.model.approval;

public class SalesData {

    /**
     * A String, while dbId is a Long; they are two separate identifiers.
     */
    private String id;
    private String name;
    private String subject;
    private String compName;
    private String customerName;
    private Long cust_id;
    private Long ownerId;
    private Long dbId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public String getCompName() {
        return compName;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public Long getDbId() {
        return dbId;
    }
}
