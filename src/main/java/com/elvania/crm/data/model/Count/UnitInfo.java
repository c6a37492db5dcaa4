/*
 * Carries one amount-unit string, with no setter, so it is filled only from outside by reflection.
 */
package com.elvania.crm.data.model.Count;

import java.io.Serializable;

/**
 * 金额单位
 */
public class UnitInfo implements Serializable {

    private String unit;

    public String getUnit() {
        return unit;
    }
}
