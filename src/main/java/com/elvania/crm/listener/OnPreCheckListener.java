package com.elvania.crm.listener;

/**
 * Told when a step of the start-up check chain is done, so that the next one can run.
 */
public interface OnPreCheckListener {

    void onChecked(int step, boolean finish);
}
