package com.elvania.crm.retrofit2;

/**
 * Result codes of the server's envelope, as the Retrofit 2 path reads them.
 */
public enum BusinessStatusCodeEnum {
    SUCCESS_OK(200);

    private int value;

    private BusinessStatusCodeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
