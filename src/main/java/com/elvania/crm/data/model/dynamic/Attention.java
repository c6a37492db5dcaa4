package com.elvania.crm.data.model.dynamic;

import java.io.Serializable;

/**
 * How many users a user follows (myAtten) and how many follow him (attenMe).
 */
public class Attention implements Serializable {
    private static final long serialVersionUID = 2211797335711408128L;

    private long myAtten;
    private long attenMe;

    public long getMyAtten() {
        return myAtten;
    }

    public long getAttenMe() {
        return attenMe;
    }
}
