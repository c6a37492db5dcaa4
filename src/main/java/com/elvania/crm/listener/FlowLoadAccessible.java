package com.elvania.crm.listener;

import com.elvania.crm.data.model.form.FormTemplateItem;

import java.util.List;

/**
 * Gives the flow step what it needs to load the flows: the template id and the filled form items.
 */
public interface FlowLoadAccessible {

    long getTheId();

    List<FormTemplateItem> getFormItems();
}
