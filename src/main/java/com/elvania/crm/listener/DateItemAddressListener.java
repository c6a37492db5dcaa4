package com.elvania.crm.listener;

/**
 * Set on CustomDataView for its address rows (CustomDataView.setDateItemAddressListener).
 */
public interface DateItemAddressListener {
}
