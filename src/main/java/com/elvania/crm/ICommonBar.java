package com.elvania.crm;

import com.elvania.crm.data.model.ManageUser;

/**
 * Told which managed user was picked in the common bottom bar's list.
 */
public interface ICommonBar {

    void dealtResult(ManageUser user);
}
