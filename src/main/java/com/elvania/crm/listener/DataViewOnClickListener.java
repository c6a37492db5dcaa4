package com.elvania.crm.listener;

import com.elvania.crm.data.constant.Common;

/**
 * Told when a form field asks to pick a business item of a module.
 */
public interface DataViewOnClickListener {

    void onSearchBusiness(Common.Module module, String id, String name);
}
