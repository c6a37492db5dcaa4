/*
 * A phone area: its name and its dialing code, with a helper that strips the plus sign.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * A phone area: its name and its code such as "+86".
 */
public class PhoneAreaCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String code;

    /**
     * No-argument constructor leaves both fields null.
     */
    public PhoneAreaCode() {
    }
    
    public PhoneAreaCode(String name, String code) {
        this.name = name;
        this.code = code;
    }
    
    /** The code without its "+". */
    public String getRealCode() {
        // Removes every '+', not only a leading one, and passes null through; for example "+86"
        // gives "86".
        return code == null ? null : code.replace("+", "");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
