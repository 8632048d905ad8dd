/*
 * Adds getters that return inherited order fields unchanged. It also declares three IPO bids as
 * parallel fields, where qtyN goes with priceN for N from 1 to 3.
 */
package com.belmebex.powertrade.tradingcontrol;

/**
 * The fasttrade order read through getters, as this variant does, plus the three IPO bids (quantity
 * and price each) that placeIpoOrder sends.
 */
public class TradeAnywhereOrder extends com.belmebex.fasttrade.tradingcontrol.TradeAnywhereOrder {
	private static final long serialVersionUID = 1L;
	/**
	 * The bids are read only through the getters below. Nothing in this class assigns them, so an
	 * instance holds 0 and 0.0 unless they are set elsewhere.
	 */
	private int qty1, qty2, qty3;
	private double price1, price2, price3;

	public String getOrderType() {
		return orderType;
	}

	public String getDeliveryFlag() {
		return deliveryFlag;
	}

	public String getProductType() {
		return productType;
	}

	public String getSpreadScrip() {
		return spreadScrip;
	}

	public String getAMOBulkIndicator() {
		return AMOBulkIndicator;
	}

	public int getAONFlag() {
		return AONFlag;
	}

	public String getExchangeOrderID() {
		return exchangeOrderID;
	}

	public String getExchangeTradeId() {
		return exchangeTradeId;
	}

	public int getTradeModifyType() {
		return tradeModifyType;
	}

	public int getDemat() {
		return Demat;
	}

	public String getWarehouse() {
		return Warehouse;
	}

	public int getExerciseType() {
		return exerciseType;
	}

	public int getQty1() {
		return qty1;
	}

	public int getQty2() {
		return qty2;
	}

	public int getQty3() {
		return qty3;
	}

	public double getPrice1() {
		return price1;
	}

	public double getPrice2() {
		return price2;
	}

	public double getPrice3() {
		return price3;
	}
}
