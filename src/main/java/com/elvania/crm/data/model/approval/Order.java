/*
 * A serializable pair of an id and a name.
 */
package com.elvania.crm.data.model.approval;

import java.io.Serializable;

public class Order implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
}
