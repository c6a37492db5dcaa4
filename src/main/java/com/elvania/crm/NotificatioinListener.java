package com.elvania.crm;

/**
 * Told by the main screen whether its tab is the one shown.
 */
public interface NotificatioinListener {

    void onNotify(boolean visible);
}
