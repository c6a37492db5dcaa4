package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * The server's answer to the "about to expire" check; its callers read nothing of it.
 */
public class ChecklsExpireInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
