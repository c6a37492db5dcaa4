/*
 * Holds one signature body as text and has no setter, so the body is filled from outside.
 */
package com.elvania.crm.data.model.mail;

import java.io.Serializable;

/**
 * A mail signature.
 */
public class Signatures implements Serializable {

    private String signatureBody;

    public String getSignatureBody() {
        return signatureBody;
    }
}
