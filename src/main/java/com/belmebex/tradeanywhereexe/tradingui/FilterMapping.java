/*
 * Holds thirteen public raw HashMaps, one for each filter category such as exchanges, symbols and
 * order types. All of them start null and must be assigned by other code before use.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import java.util.HashMap;

public class FilterMapping {

	public HashMap exchanges = null;
	public HashMap products = null;
	public HashMap symbols = null;
	public HashMap segment = null;
	public HashMap expiryDates = null;
	public HashMap optionTypes = null;
	public HashMap strikePrices = null;
	public HashMap clientCode = null;
	public HashMap tradingAccount = null;
	public HashMap status = null;
	public HashMap orderNumbers = null;
	public HashMap orderTypes = null;
	public HashMap buySells = null;

	FilterMapping() {

	}

}
