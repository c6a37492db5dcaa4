package com.elvania.crm.activity.tenant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The call-time price that the renew screen shows: one flat rate for the whole count, by tier. */
public class CalculatePriceUtilTest {

    @Test
    public void wholeCountIsPricedAtTheRateOfItsTier() {
        assertEquals(12000.0, CalculatePriceUtil.calculateCallPrice(100000), 1e-9);
        assertEquals(10000.1, CalculatePriceUtil.calculateCallPrice(100001), 1e-9);
        assertEquals(0.0, CalculatePriceUtil.calculateCallPrice(0), 1e-9);
    }
}
