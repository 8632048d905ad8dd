/*
 * Serializable holder that carries several Order objects in one array.
 */
package com.belmebex.tradeanywhere.tradingapi;

import java.io.Serializable;

public class MultipleOrders implements Serializable {

	public Order[] orderArray;
}
