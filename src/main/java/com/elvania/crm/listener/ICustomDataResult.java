package com.elvania.crm.listener;

/**
 * A form that takes back the item picked for its search field.
 */
public interface ICustomDataResult {

    void setSearchResult(String id, String name);
}
