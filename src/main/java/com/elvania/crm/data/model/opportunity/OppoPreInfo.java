/*
 * One page of opportunities with its paging numbers and the unit for amounts. The rows may arrive
 * in items or in opportunitys, and the class doesn't choose between them.
 */
package com.elvania.crm.data.model.opportunity;

import java.io.Serializable;
import java.util.List;

/**
 * 商机列表的一页
 */
public class OppoPreInfo implements Serializable {

    private int currentPage;
    private int totalPages;
    private String unit; // 金额单位
    private List<OppoInfo> items;
    private List<OppoInfo> opportunitys;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String getUnit() {
        return unit;
    }

    public List<OppoInfo> getItems() {
        return items;
    }

    public List<OppoInfo> getOpportunitys() {
        return opportunitys;
    }
}
