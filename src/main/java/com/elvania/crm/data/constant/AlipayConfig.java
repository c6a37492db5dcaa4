package com.elvania.crm.data.constant;

/**
 * Settings of the Alipay payment.
 */
public final class AlipayConfig {

    /** Charset of the signed order string. */
    public static final String input_charset = "utf-8";

    private AlipayConfig() {
    }
}
