/*
 * Serializable login message. Besides the base Login fields, it carries the client's attributes
 * and exchange lists as plain strings, and a map of sub-client details. The object is filled
 * through setters and read through getters on both sides of the exchange. In
 * TradeAnywhereTradingCalls, onLoginEvent sets the user fields and the action before sending.
 * loggedIn reads the reply's lists and joins them with '@' into the layout that the sub-client map
 * holds for each client code.
 */
package com.belmebex.tradeanywhere.tradingcontrol;

import com.belmebex.tradeanywhere.tradingapi.Login;

import java.util.HashMap;

/**
 * Login request and reply exchanged with the trading server. The client fills the user id,
 * password, trade password and version; OREValidateLoginWithClientIP fills the client details and
 * the exchange lists that the trading forms offer.
 */
public class TradeAnywhereLogin extends Login {
	/**
	 * Fixed at 1, so an instance serialized by the other side deserializes here while the fields
	 * stay compatible. Changing it on only one side makes standard Java serialization reject the
	 * other side's objects.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every one of these strings starts as null. loggedIn turns a null exchange list into an empty
	 * string before joining, so a missing list becomes an empty field rather than the text "null".
	 */
	private String clientCode, clientName, introductoryID, sessionNo, clientType, accRefCodeList,
			tradingAccountExchangeList, exchangeMarketSegmentList, exchangeDeliveryTermsList,
			exchangeTermsList, exchangeCurrencyList, exchangeProductTypesList, exchangeOrderTypesList,
			exchangeInstrumentsList, exchangeOptionTypesList, expiryDates, userType, tradePassword,
			versionNo, email, mobile, emailMessage, emailSubject, mobMessage;
	/**
	 * False unless the reply sets it; loggedIn writes it as "Y" or "N" in the sixth '@' field of
	 * the joined details.
	 */
	private boolean itMarketMaker = false;
	/**
	 * Both default to 0 when the reply does not set them. loggedIn copies them into the terminal
	 * and appends them as the last two '@' fields.
	 */
	private int AMOBulkAllowed, deliveryAllowed;
	/**
	 * Keyed by client code, with one entry per sub-client. Because the map is created with the
	 * object, a new instance starts with an empty map rather than null.
	 */
	private HashMap<String, String> subClientDetails = new HashMap<String, String>();

	public TradeAnywhereLogin() {
		// Passes two nulls, an empty string and 0 to Login's constructor. The real user id,
		// password and source are set afterwards through setters, as onLoginEvent and doLogout do.
		super(null, null, "", 0);
	}

	public String getClientCode() { return clientCode; }
	public void setClientCode(String clientCode) { this.clientCode = clientCode; }
	public String getClientName() { return clientName; }
	public void setClientName(String clientName) { this.clientName = clientName; }
	public String getIntroductoryID() { return introductoryID; }
	public void setIntroductoryID(String introductoryID) { this.introductoryID = introductoryID; }
	public String getSessionNo() { return sessionNo; }
	public void setSessionNo(String sessionNo) { this.sessionNo = sessionNo; }
	public String getClientType() { return clientType; }
	public void setClientType(String clientType) { this.clientType = clientType; }
	public String getAccRefCodeList() { return accRefCodeList; }
	public void setAccRefCodeList(String accRefCodeList) { this.accRefCodeList = accRefCodeList; }
	public String getTradingAccountExchangeList() { return tradingAccountExchangeList; }
	public void setTradingAccountExchangeList(String list) { this.tradingAccountExchangeList = list; }
	public String getExchangeMarketSegmentList() { return exchangeMarketSegmentList; }
	public void setExchangeMarketSegmentList(String list) { this.exchangeMarketSegmentList = list; }
	public String getExchangeDeliveryTermsList() { return exchangeDeliveryTermsList; }
	public void setExchangeDeliveryTermsList(String list) { this.exchangeDeliveryTermsList = list; }
	public String getExchangeTermsList() { return exchangeTermsList; }
	public void setExchangeTermsList(String list) { this.exchangeTermsList = list; }
	public String getExchangeCurrencyList() { return exchangeCurrencyList; }
	public void setExchangeCurrencyList(String list) { this.exchangeCurrencyList = list; }
	public String getExchangeProductTypesList() { return exchangeProductTypesList; }
	public void setExchangeProductTypesList(String list) { this.exchangeProductTypesList = list; }
	public String getExchangeOrderTypesList() { return exchangeOrderTypesList; }
	public void setExchangeOrderTypesList(String list) { this.exchangeOrderTypesList = list; }
	public String getExchangeInstrumentsList() { return exchangeInstrumentsList; }
	public void setExchangeInstrumentsList(String list) { this.exchangeInstrumentsList = list; }
	public String getExchangeOptionTypesList() { return exchangeOptionTypesList; }
	public void setExchangeOptionTypesList(String list) { this.exchangeOptionTypesList = list; }
	public String getExpiryDates() { return expiryDates; }
	public void setExpiryDates(String expiryDates) { this.expiryDates = expiryDates; }
	public String getUserType() { return userType; }
	public void setUserType(String userType) { this.userType = userType; }
	public String getTradePassword() { return tradePassword; }
	public void setTradePassword(String tradePassword) { this.tradePassword = tradePassword; }
	public String getVersionNo() { return versionNo; }
	public void setVersionNo(String versionNo) { this.versionNo = versionNo; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getEmailMessage() { return emailMessage; }
	public void setEmailMessage(String emailMessage) { this.emailMessage = emailMessage; }
	public String getEmailSubject() { return emailSubject; }
	public void setEmailSubject(String emailSubject) { this.emailSubject = emailSubject; }
	public void setMobMessage(String mobMessage) { this.mobMessage = mobMessage; }
	public boolean isItMarketMaker() { return itMarketMaker; }
	public void setItMarketMaker(boolean itMarketMaker) { this.itMarketMaker = itMarketMaker; }
	public int getAMOBulkAllowed() { return AMOBulkAllowed; }
	public void setAMOBulkAllowed(int allowed) { this.AMOBulkAllowed = allowed; }
	public int getDeliveryAllowed() { return deliveryAllowed; }
	public void setDeliveryAllowed(int allowed) { this.deliveryAllowed = allowed; }

	/**
	 * Details of a sub-client: thirteen "@"-joined lists in the order of the login lists.
	 */
	public String getSubClientDetails(String clientCode) { return subClientDetails.get(clientCode); }
	/**
	 * put replaces an existing entry: setting details twice for the same client code keeps only
	 * the later details.
	 */
	public void setSubClientDetails(String clientCode, String details) { subClientDetails.put(clientCode, details); }
	/**
	 * Returns the map itself, not a copy, so changes made through it change this login. loggedIn
	 * keeps this same reference as multipleClientDetailsMap.
	 */
	public HashMap<String, String> getSubClientDetails() { return subClientDetails; }
}
