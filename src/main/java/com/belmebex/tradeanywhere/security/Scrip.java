/*
 * Serializable holder for one instrument record. Every property is a String with a plain getter
 * and setter and no validation or parsing, so numeric-looking values such as strike price or tick
 * size stay as text. Each field starts as the empty string, so a getter returns null only after
 * its setter was given null. SecurityMap indexes these records by symbol, token and company name.
 */
package com.belmebex.tradeanywhere.security;

import java.io.Serializable;

public class Scrip implements Serializable {
	/**
	 * SecurityMap.getScrip looks this value up only in upper case, so a symbol stored in lower
	 * case cannot be found through it.
	 */
	private String symbol="";
	private String token="";
	private String IT="";
	private String expDate="";
	private String stkPrice="";
	private String optType="";
	private String mLot="";
	private String tickSize="";
	private String warehouse = "";
	private String companyName = "";
	
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String aSymbol) {
		symbol = aSymbol;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String aToken) {
		token = aToken;
	}
	public String getIT() {
		return IT;
	}
	public void setIT(String aIT) {
		IT = aIT;
	}
	public String getExpDate() {
		return expDate;
	}
	public void setExpDate(String aExpDate) {
		expDate = aExpDate;
	}
	public String getStkPrice() {
		return stkPrice;
	}
	public void setStkPrice(String aStkPrice) {
		stkPrice = aStkPrice;
	}
	public String getOptType() {
		return optType;
	}
	public void setOptType(String aOptType) {
		optType = aOptType;
	}
	public String getMLot() {
		return mLot;
	}
	public void setMLot(String aMLot) {
		mLot = aMLot;
	}
	public String getTickSize() {
		return tickSize;
	}
	public void setTickSize(String aTickSize) {
		tickSize = aTickSize;
	}
	public String getWarehouse() {
		return warehouse;
	}
	public void setWarehouse(String aWarehouse) {
		warehouse = aWarehouse;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String aCompanyName) {
		companyName = aCompanyName;
	}
	
	
}
