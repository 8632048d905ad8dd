/*
 * Describes a multi-leg order whose first leg comes from TradeAnywhereOrder and whose second and
 * third legs are held in the fields here. Callers fill the legs through setValues and the setters,
 * then getOrderString turns the order type and legs into a one-line confirmation text. Of the
 * extra legs only scrip, side, quantity and price reach that text; their market and product type
 * are only stored and returned.
 */
package com.belmebex.powertrade.tradingcontrol;

import com.belmebex.tradeanywhere.tradingapi.Response;

public class TradeAnywhereSpreadOrder extends TradeAnywhereOrder 
{
	/**
	 * Second-leg side; getOrderString reads it as buy only when it trims to B or b, and any other
	 * value as sell. It must be non-null before a SPREAD, 2L or 3L order is described, because
	 * trim is called on it directly.
	 */
	private String buySellInd2;
	private String scrip2;
	private String productType2;
	private String market2;
	private int quantity2;
	private double price2;
	
	/**
	 * Third-leg side, read only for a 3L order, with the same buy or sell rule as buySellInd2.
	 */
	private String buySellInd3;
	private String scrip3;
	private String productType3;
	private String market3;
	private int quantity3;
	private double price3;
	
	/**
	 * Parsing of the value list is left entirely to TradeAnywhereOrder.
	 */
	public Response setValues(String valuesList)
	{
        return super.setValues(valuesList);
	}
	/**
	 * String.valueOf turns a null from the parent into the text null.
	 */
	public String getParamString() {
		return new StringBuilder(String.valueOf(super.getParamString())).toString();
	}
	/**
	 * Order type is compared case-insensitively and must be non-null. SPREAD names both scrips but
	 * one quantity, with the parent price shown as the price difference. 2L and 3L list quantity
	 * and price per leg, and a price of exactly 0 prints as Market Price. For example, a 2L order
	 * on NSE.A to buy 10 at 0, with leg two B2 side S 5 at 101.5, gives Placed 2L Order for NSE.A
	 * to buy 10 @ Market Price & B2 to sell 5 @ 101.5 for ...
	 */
	public String getOrderString() {
		
		if(getOrderType().equalsIgnoreCase("SPREAD"))
			return new String(new StringBuilder("Placed Spread normal order for ")
				.append(getExchange()).append(".").append(getScrip()).append(" to ")
				.append(getBuySellIndicator().trim().equalsIgnoreCase("B")?"buy":"sell").append(" & ")
				.append(scrip2).append(" to ")
				.append(buySellInd2.trim().equalsIgnoreCase("B")?"buy":"sell").append(" ")
				.append(getQuantity()).append(" with price diff ").append(getPrice()).append(" for ")
				.append(getAccRefCode()).append(" by ").append(getClientCode()).toString());
		else if(getOrderType().equalsIgnoreCase("2L"))
		{
			return new String(new StringBuilder("Placed 2L Order for ")
					.append(getExchange()).append(".").append(getScrip()).append(" to ")
					.append(getBuySellIndicator().trim().equalsIgnoreCase("B")?"buy":"sell")
					.append(" ").append(getQuantity()).append(" @ ").append(getPrice()==0?"Market Price":Double.toString(getPrice()))
					.append(" & ")
					.append(scrip2).append(" to ")
					.append(buySellInd2.trim().equalsIgnoreCase("B")?"buy":"sell")
					.append(" ").append(quantity2).append(" @ ").append(price2==0?"Market Price":Double.toString(price2))
					.append(" for ").append(getAccRefCode()).append(" by ").append(getClientCode()).toString());
		}
			
		else if(getOrderType().equalsIgnoreCase("3L"))
		{
			
			return new String(new StringBuilder("Placed 3L Order for ")
				.append(getExchange()).append(".").append(getScrip()).append(" to ")
				.append(getBuySellIndicator().trim().equalsIgnoreCase("B")?"buy":"sell")
				.append(" ").append(getQuantity()).append(" @ ").append(getPrice()==0?"Market Price":Double.toString(getPrice()))
				.append(" & ")
				.append(scrip2).append(" to ")
				.append(buySellInd2.trim().equalsIgnoreCase("B")?"buy":"sell")
				.append(" ").append(quantity2).append(" @ ").append(price2==0?"Market Price":Double.toString(price2))
				.append(" & ")
				.append(scrip3).append(" to ")
				.append(buySellInd3.trim().equalsIgnoreCase("B")?"buy":"sell")
				.append(" ").append(quantity3).append(" @ ").append(price3==0?"Market Price":Double.toString(price3))
				.append(" for ").append(getAccRefCode()).append(" by ").append(getClientCode()).toString());
		}
		// Any other order type, including an empty one, yields an empty description.
		return "";
	}
	public String getTranID() {
		return super.getTranID();
	}
	public int getErrorCode() {
		return super.getErrorCode();
	}
	public String getMessage() {
		return super.getMessage();
	}
	public String getBuySellInd2() {
		return buySellInd2;
	}
	public void setBuySellInd2(String buySellInd2) {
		this.buySellInd2 = buySellInd2;
	}
	public String getBuySellInd3() {
		return buySellInd3;
	}
	public void setBuySellInd3(String buySellInd3) {
		this.buySellInd3 = buySellInd3;
	}
	public String getMarket2() {
		return market2;
	}
	public void setMarket2(String market2) {
		this.market2 = market2;
	}
	public String getMarket3() {
		return market3;
	}
	public void setMarket3(String market3) {
		this.market3 = market3;
	}
	public double getPrice2() {
		return price2;
	}
	public void setPrice2(double price2) {
		this.price2 = price2;
	}
	public double getPrice3() {
		return price3;
	}
	public void setPrice3(double price3) {
		this.price3 = price3;
	}
	public String getProductType2() {
		return productType2;
	}
	public void setProductType2(String productType2) {
		this.productType2 = productType2;
	}
	public String getProductType3() {
		return productType3;
	}
	public void setProductType3(String productType3) {
		this.productType3 = productType3;
	}
	public int getQuantity2() {
		return quantity2;
	}
	public void setQuantity2(int quantity2) {
		this.quantity2 = quantity2;
	}
	public int getQuantity3() {
		return quantity3;
	}
	public void setQuantity3(int quantity3) {
		this.quantity3 = quantity3;
	}
	public String getScrip2() {
		return scrip2;
	}
	public void setScrip2(String scrip2) {
		this.scrip2 = scrip2;
	}
	public String getScrip3() {
		return scrip3;
	}
	public void setScrip3(String scrip3) {
		this.scrip3 = scrip3;
	}
}
