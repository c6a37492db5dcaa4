/*
 * Holds one page of CallContact items with the current page number and the total page count, all
 * read-only. It declares no serialVersionUID, so Java derives one from the class's shape.
 */
package com.elvania.crm.data.model.call;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the customer phone book (action_call_find_mail_list).
 */
public class CallContactPage implements Serializable {
    private int currentPage;
    private int totalPages;
    private List<CallContact> items;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<CallContact> getItems() {
        return items;
    }
}
