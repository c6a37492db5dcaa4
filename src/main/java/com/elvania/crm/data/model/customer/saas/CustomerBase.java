/*
 * Holds a record template received as a whole: form item lists, string-to-string value maps, tags,
 * contacts, custom item lists, related name lists and product lists. The first six fields have
 * getters only, so they change only through code that writes the fields directly, while the rest
 * have getters and setters. No method copies or checks anything, so each getter returns the stored
 * reference or null.
 */
package com.elvania.crm.data.model.customer.saas;

import java.util.List;
import java.util.Map;
import com.elvania.crm.data.model.contract.ContractProductInfo;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.data.model.customer.CustomerContact;

import java.io.Serializable;

/** A record template as the server sends it: the form items, the values by mapping name, and related data. */
public class CustomerBase implements Serializable {
    /**
     * This class never relates entityNew to entity, or fromItems to items; each pair is kept
     * separately, and readers choose which one to use.
     */
    private Map<String, String> entityNew;
    private List<CustomItem> fromItems;
    private List<ContractProductInfo> product;
    private List<ContractProductInfo> productNew;
    private String unit;
    /**
     * aprvDocumentId is a primitive long, so it reads 0 when never filled, which cannot be told
     * apart from an id of 0.
     */
    private long aprvDocumentId;


    private Long id;
    private String name;
    private List<CustomItem> items;
    /**
     * entity keeps every value as a String keyed by a String, so typed values must be converted by
     * whoever fills or reads it.
     */
    private Map<String, String> entity;
    private List<Tag> tags;
    private List<CustomerContact> contacts;
    /**
     * customerDefineds and contactDefineds are CustomItem lists held apart from items, and nothing
     * here links them.
     */
    private List<CustomItem> customerDefineds;
    private List<CustomItem> contactDefineds;
    private List<String> oppoNames;
    private List<String> contractNames;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CustomItem> getItems() {
        return items;
    }

    public void setItems(List<CustomItem> items) {
        this.items = items;
    }

    public Map<String, String> getEntity() {
        return entity;
    }

    public void setEntity(Map<String, String> entity) {
        this.entity = entity;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public List<CustomerContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<CustomerContact> contacts) {
        this.contacts = contacts;
    }

    public List<CustomItem> getCustomerDefineds() {
        return customerDefineds;
    }

    public void setCustomerDefineds(List<CustomItem> customerDefineds) {
        this.customerDefineds = customerDefineds;
    }

    public List<CustomItem> getContactDefineds() {
        return contactDefineds;
    }

    public void setContactDefineds(List<CustomItem> contactDefineds) {
        this.contactDefineds = contactDefineds;
    }

    public List<String> getOppoNames() {
        return oppoNames;
    }

    public void setOppoNames(List<String> oppoNames) {
        this.oppoNames = oppoNames;
    }

    public List<String> getContractNames() {
        return contractNames;
    }

    public void setContractNames(List<String> contractNames) {
        this.contractNames = contractNames;
    }

    public Map<String, String> getEntityNew() {
        return entityNew;
    }

    public List<CustomItem> getFromItems() {
        return fromItems;
    }

    public List<ContractProductInfo> getProduct() {
        return product;
    }

    public List<ContractProductInfo> getProductNew() {
        return productNew;
    }

    public String getUnit() {
        return unit;
    }

    public long getAprvDocumentId() {
        return aprvDocumentId;
    }
}
