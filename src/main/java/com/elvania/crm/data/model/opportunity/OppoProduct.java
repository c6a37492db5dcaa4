/*
 * One product line with its price and count; the count is kept as text, and getDoubleCount turns
 * it into a number.
 */
package com.elvania.crm.data.model.opportunity;

import java.io.Serializable;

/**
 * 商机（或合同）中的产品
 */
public class OppoProduct implements Serializable {

    private Long id;
    private String name;
    private double price; // 售价
    private String count; // 数量
    private String unit;
    private String fdescribe; // 描述

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getCount() {
        return count;
    }

    /**
     * Double.parseDouble trims surrounding spaces, so " 3 " gives 3.0; null, "" or "abc" throw,
     * and the catch returns 0.
     */
    public double getDoubleCount() {
        try {
            return Double.parseDouble(count);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getUnit() {
        return unit;
    }

    public String getFdescribe() {
        return fdescribe;
    }
}
