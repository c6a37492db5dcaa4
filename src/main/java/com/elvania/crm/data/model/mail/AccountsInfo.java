package com.elvania.crm.data.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * The mail accounts a user can send from.
 */
public class AccountsInfo implements Serializable {

    private List<Accounts> accounts;

    public List<Accounts> getAccounts() {
        return accounts;
    }
}
