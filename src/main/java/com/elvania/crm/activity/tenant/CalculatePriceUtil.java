/*
 * Prices a count at 0.12 per unit up to 100000 inclusive, and 0.10 per unit above that.
 */
package com.elvania.crm.activity.tenant;

public class CalculatePriceUtil {

	public final static double CALL_PRICE_LESS_100000 = 0.12;
	
	public final static double CALL_PRICE_MORE_100000 = 0.10;
	
	public static double calculateCallPrice(long count){
		return count <= 100000 ?  count * CALL_PRICE_LESS_100000 : count * CALL_PRICE_MORE_100000;
	}
}
