package com.elvania.crm.listener;

import com.elvania.crm.data.model.customer.saas.CustomItem;

import java.util.List;

/**
 * Told when the sign-up form settings of a market activity are to be edited.
 */
public interface SignSettingOnClickListener {

    void toSignSettingActivity(List<CustomItem> selectItems, List<CustomItem> selectableItems, boolean isEdit);
}
