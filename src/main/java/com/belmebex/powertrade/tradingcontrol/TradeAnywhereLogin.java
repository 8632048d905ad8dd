package com.belmebex.powertrade.tradingcontrol;

/**
 * The fasttrade login request with the powertrade extras: the licence key sent by the client and
 * the market maker flag under the name that this variant sets.
 */
public class TradeAnywhereLogin extends com.belmebex.fasttrade.tradingcontrol.TradeAnywhereLogin {
	private static final long serialVersionUID = 1L;
	private String licenseKey;

	public String getLicenseKey() {
		return licenseKey;
	}

	/**
	 * Stores the flag through the inherited setItMarketMaker; this class keeps no field of its own
	 * for it.
	 */
	public void setMarketMaker(boolean marketMaker) {
		setItMarketMaker(marketMaker);
	}
}
