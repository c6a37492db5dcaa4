package com.elvania.crm.listener;

import com.elvania.crm.data.model.customer.saas.CustomItem;

/**
 * Told when the value of a choice field changes.
 */
public interface DataItemSelectChangeListener {

    void changed(CustomItem item, String state);
}
