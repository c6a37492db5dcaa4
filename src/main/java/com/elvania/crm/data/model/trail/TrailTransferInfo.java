/*
 * Gathers the result of the check made before a lead becomes a customer: a status code, the lead,
 * a matching customer and contact id, and lists of conflicting fields, users and duplicates. The
 * code in RetStatus tells which outcome applies; every part is read through getters only.
 */
package com.elvania.crm.data.model.trail;

import com.elvania.crm.data.model.customer.saas.Customer;

import java.io.Serializable;
import java.util.List;

/**
 * 线索转客户前的检查结果
 */
public class TrailTransferInfo implements Serializable {

    /**
     * A nested object rather than a plain int, so an absent status comes back as null instead of
     * 0.
     */
    private RetStatus retStatus;
    private TrailInfo leads;
    private Customer customer;
    private String contactId;
    private List<TrailConflictFieldInfo> conflictField;
    private List<TrailMemberInfo> conflictUsers;
    private List<TrailConflictInfo> infoConflict;

    public RetStatus getRetStatus() {
        return retStatus;
    }

    public TrailInfo getLeads() {
        return leads;
    }

    public Customer getCustomer() {
        return customer;
    }

    public String getContactId() {
        return contactId;
    }

    public List<TrailConflictFieldInfo> getConflictField() {
        return conflictField;
    }

    public List<TrailMemberInfo> getConflictUsers() {
        return conflictUsers;
    }

    public List<TrailConflictInfo> getInfoConflict() {
        return infoConflict;
    }

    /**
     * code：0 可新建客户，3/5 与自己的客户重复，4/6 与公海客户重复
     */
    public static class RetStatus implements Serializable {

        /**
         * Primitive, so it defaults to 0, which the listed codes treat as "a new customer can be
         * created".
         */
        private int code;

        public int getCode() {
            return code;
        }
    }
}
