package com.elvania.crm.listener.customer;

/**
 * A home page whose menu a page can ask to show.
 */
public interface IHomePageMenuListener {

    void onMenuShouldShow();
}
