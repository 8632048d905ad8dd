package com.belmebex.tradeanywhere.tradingcontrol;

import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereOrder;

/**
 * Margin-plus order: the main leg with its stop-loss and profit-target legs, whose ids, error
 * codes and messages (TranIDSL/TP, ErrorCode2/3, Message2/3) TradeAnywhereOrder carries.
 */
public class TradeAnywhereMarginOrder extends TradeAnywhereOrder {
	/**
	 * Held fixed so serialized instances stay readable; this subclass adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;
}
