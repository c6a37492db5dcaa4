package com.elvania.crm.listener;

/**
 * Marks what a form view may hand its sales-data (customer, contact, opportunity...) loading to.
 */
public interface SalesDataLoadAccessible {
}
