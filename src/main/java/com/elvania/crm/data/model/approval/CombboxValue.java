/*
 * Represents one option chosen in a form field: an id and label, plus customer and company data
 * chosen with it. Identity through equals and hashCode rests on id alone, so two values with the
 * same id but different labels count as one entry in sets and map keys.
 */
package com.elvania.crm.data.model.approval;

import java.io.Serializable;

/**
 * One choice of a form's option field (combobox, customer, contact, opportunity, contract...): the id
 * and label the form stores, plus the business data the picker carried with it.
 */
public class CombboxValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String label;
    private String value;
    private String custId;
    private String customerName;
    private String compName;
    private Long dbId;
    private Long ownerId;

    /**
     * Leaves every field null.
     */
    public CombboxValue() {
    }

    public CombboxValue(Long id, String label, String value, String custId, String customerName, String compName) {
        this.id = id;
        this.label = label;
        this.value = value;
        this.custId = custId;
        this.customerName = customerName;
        this.compName = compName;
    }

    /**
     * Chains to the six-argument constructor, then adds the database id and owner id.
     */
    public CombboxValue(Long id, String label, String value, String custId, String customerName, String compName,
            Long dbId, Long ownerId) {
        this(id, label, value, custId, customerName, compName);
        this.dbId = dbId;
        this.ownerId = ownerId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test returns false for a null o and lets subclasses compare equal by id.
        if (!(o instanceof CombboxValue)) {
            return false;
        }
        CombboxValue other = (CombboxValue) o;
        // Two null ids are equal, and a null id never equals a non-null one; ids 5 and 5 match
        // even with labels "A" and "B".
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Gives 0 for a null id and the Long hash otherwise, so equal ids always give equal
        // hashes, as equals requires.
        return id == null ? 0 : id.hashCode();
    }
}
