package com.elvania.crm.listener;

import android.view.View;

import com.elvania.crm.data.model.customer.saas.CustomItem;

/**
 * Told of a form field's view with its label and value as the form builds it.
 */
public interface DataItemInfoListener {

    void itemInfo(View view, CustomItem item, String name, String value);
}
