/*
 * Competitor table of an opportunity: items describe the columns, and competitors holds one string
 * map per row. Both are filled from outside and have getters only.
 */
package com.elvania.crm.data.model.opportunity;

import com.elvania.crm.data.model.customer.saas.CustomItem;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 商机的竞争对手：字段定义与各行数据
 */
public class OppoCompetitorList implements Serializable {

    private List<CustomItem> items;
    private List<Map<String, String>> competitors;

    public List<CustomItem> getItems() {
        return items;
    }

    public List<Map<String, String>> getCompetitors() {
        return competitors;
    }
}
