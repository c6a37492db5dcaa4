/*
 * Besides the page number and page count, it carries the amount unit and two separate ContractInfo
 * lists, items and contractVO. Nothing here merges them, so a reader takes whichever list it
 * needs.
 */
package com.elvania.crm.data.model.contract;

import java.io.Serializable;
import java.util.List;

/**
 * 合同列表的一页
 */
public class ContractListInfo implements Serializable {

    private int currentPage;
    private int totalPages;
    private String unit; // 金额单位
    private List<ContractInfo> items;
    private List<ContractInfo> contractVO;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String getUnit() {
        return unit;
    }

    public List<ContractInfo> getItems() {
        return items;
    }

    public List<ContractInfo> getContractVO() {
        return contractVO;
    }
}
