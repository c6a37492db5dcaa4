/*
 * Single-method callback; all four values arrive as strings in one call.
 */
package com.elvania.crm.mvp.market.callback;

/**
 * 选中地区：完整地区、省、市、区
 */
public interface AreaSelectListener {

    void area(String place, String province, String city, String district);
}
