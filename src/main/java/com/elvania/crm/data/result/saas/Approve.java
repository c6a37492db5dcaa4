package com.elvania.crm.data.result.saas;

import java.io.Serializable;

/**
 * Answer to liking a post or withdrawing the like; the callers only need its success.
 */
public class Approve implements Serializable {
    private static final long serialVersionUID = -2780416233455927296L;
}
