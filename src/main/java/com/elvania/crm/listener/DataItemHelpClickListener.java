package com.elvania.crm.listener;

/**
 * Told when the help image of a form field is tapped, with the field's mapping name.
 */
public interface DataItemHelpClickListener {

    void onClickHelpImg(String helpText);
}
