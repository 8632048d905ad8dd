package com.belmebex.tradeanywhere.exchanges;

/**
 * Callback interface through which exchange loaders report messages,
 * packets and codes.
 */

public interface ExchangeLoaderEventInterface {
	
	/**
	 * Message sent for display by running loader.
	 * 
	 * @param msg
	 */
	void exchgLoaderMessage(String msg);
	
	/**
	 * Adds new packet.
	 * 
	 * @param exchangeCode
	 *            Exchange Code
	 * @param UMCCode
	 *            UMC Code
	 * @param packetString
	 *            packet
	 * @param futuresPacket
	 *            boolean value indicating packet type
	 * @param fromHistory
	 *            boolean value indicating packet is for updating from history
	 */
	void addPacket(String exchangeCode, String UMCCode, String packetString, boolean futuresPacket, boolean fromHistory);

	/**
	 * Adds new UMC Code.
	 * 
	 * @param exchangeName
	 *            Exchange Name
	 * @param scripName
	 *            Scrip Name
	 * @param UMCCode
	 *            UMC Code
	 */
	void addUMC(String exchangeName, String scripName, String UMCCode);

	/**
	 * Returns Exchange Codes
	 * 
	 * @param exchangeCode
	 *            Exchange Code
	 * @param UMCCode
	 *            UMC Code
	 * @return Exchange Code
	 */
	String getExchangeCode(String exchangeCode, String UMCCode);

	/**
	 * Returns UMC Code for given Scrip name and Exchange Code
	 * 
	 * @param scripName
	 *            Scrip Name
	 * @param exchangeCode
	 *            Exchange Code
	 * @return UMC Code
	 */
	String getUMCCode(String scripName, String exchangeCode);

	/**
	 * Adds Scrip Code
	 * 
	 * @param exchangCode
	 *            Exchange Code
	 * @param scripExchangeCode
	 *            Number value of Scrip Code
	 * @param scripName
	 *            Scrip Name
	 */
	void addScripCode(String exchangCode, String scripExchangeCode, String scripName);

	/**
	 * Adds Series Code
	 * 
	 * @param exchangeCode
	 *            Exchange Code
	 * @param scripExchangeCode
	 *            Number value of Scrip Code
	 * @param seriesName
	 *            Series Name
	 */
	void addSeriesCode(String exchangeCode, String scripExchangeCode, String seriesName);
}
