/*
 * Holds a total page count and a list of OppoProduct, reusing the opportunity product model;
 * unlike ContractListInfo, it carries no current page.
 */
package com.elvania.crm.data.model.contract;

import com.elvania.crm.data.model.opportunity.OppoProduct;

import java.io.Serializable;
import java.util.List;

/**
 * 可选产品的一页
 */
public class ContractProduct implements Serializable {

    private int totalPages;
    private List<OppoProduct> items;

    public int getTotalPages() {
        return totalPages;
    }

    public List<OppoProduct> getItems() {
        return items;
    }
}
