/*
 * Carries one login-type request and the reply to it. makeObjectFromString fills the action, user,
 * passwords, source, session number, client code, trade password and version from a $-separated
 * Name=Value request. The login procedure then fills the user's settings through the setters.
 * getString renders the reply as ^-separated text and reads the values of its argument, not of
 * this. Only a successful LOGIN action sends the full settings list; every other success sends
 * just the message.
 */
package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.tradeanywhere.tradingapi.Login;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * A login, logout or password request and the values that the login procedure returns for the
 * user. Requests come in as $-separated Name=Value pairs and replies go out as ^-separated strings
 * prefixed with ID_LOGIN. The fatrade, fadtrade and mpdotnet executions use this class as well.
 */
public class TradeAnywhereLogin extends Login {
	private static final long serialVersionUID = 1L;
	/**
	 * Every reply, success or error, starts with this code followed by ^.
	 */
	private String ID_LOGIN = "1000";

	/**
	 * Text values set through the setters and written unchanged into a LOGIN reply, where a null
	 * one prints as the word null; sessionNo and clientCode are also taken from the request.
	 */
	private String clientCode, clientName, clientType, introductoryID, sessionNo,
			accRefCodeList, tradingAccountExchangeList, exchangeMarketSegmentList,
			exchangeDeliveryTermsList, exchangeTermsList, exchangeCurrencyList,
			exchangeProductTypesList, exchangeOrderTypesList, exchangeInstrumentsList,
			exchangeOptionTypesList, expiryDates, timeStamp, brokerTranId, userType;
	/**
	 * Printed as plain numbers in the LOGIN reply; they stay 0 unless set.
	 */
	private int AMOBulkAllowed, deliveryAllowed, isArbitrage;
	/**
	 * Sent as Y or N under MarketMaker.
	 */
	private boolean itMarketMaker = false;
	/**
	 * Filled only by makeObjectFromString from TRADEPASSWORD and VERSIONNO; no setters exist for
	 * them.
	 */
	private String tradePassword, versionNo;
	private String email, emailSubject, emailMessage, mobile, mobMessage;

	public TradeAnywhereLogin() {
		super(null, null, "", 0);
	}

	/**
	 * Builds the reply string: "1000^0^length^data" on success, "1000^errorCode^message" on error.
	 * A successful LOGIN carries the user's settings as $-separated Name=Value pairs; any other
	 * action carries only its message.
	 */
	public String getString(TradeAnywhereLogin login) {
		StringBuffer finalData = new StringBuffer();
		finalData.append(ID_LOGIN + "^" + login.getErrorCode() + "^");
		// Only error code 0 gets the length field: for example, message OK on a non-LOGIN action
		// gives 1000^0^10^Message=OK, since Message=OK is 10 characters.
		if (login.getErrorCode() == 0) {
			String data;
			// A null action, or any action other than LOGIN in any case, takes the short reply
			// below.
			if (login.getAction() != null && login.getAction().equalsIgnoreCase("LOGIN")) {
				data = new StringBuffer("UserId=" + login.getUserId())
						.append("$ClientCode=" + login.getClientCode())
						.append("$ClientName=" + login.getClientName())
						.append("$IntroductoryID=" + login.getIntroductoryID())
						.append("$SessionNo=" + login.getSessionNo())
						.append("$ClientType=" + login.getClientType())
						.append("$AccRefCodeList=" + login.getAccRefCodeList())
						.append("$TradingAccountExchangeList=" + login.getTradingAccountExchangeList())
						.append("$ExchangeMarketSegmentList=" + login.getExchangeMarketSegmentList())
						.append("$ExchangeDeliveryTermsList=" + login.getExchangeDeliveryTermsList())
						.append("$ExchangeTermsList=" + login.getExchangeTermsList())
						.append("$ExchangeCurrencyList=" + login.getExchangeCurrencyList())
						.append("$MarketMaker=" + (login.isItMarketMaker() ? "Y" : "N"))
						.append("$ExchangeProductTypesList=" + login.getExchangeProductTypesList())
						.append("$ExchangeOrderTypesList=" + login.getExchangeOrderTypesList())
						.append("$ExchangeInstrumentsList=" + login.getExchangeInstrumentsList())
						.append("$ExchangeOptionTypesList=" + login.getExchangeOptionTypesList())
						.append("$ExpiryDates=" + login.getExpiryDates())
						.append("$AMOBulkAllowed=" + login.getAMOBulkAllowed())
						.append("$DeliveryAllowed=" + login.getDeliveryAllowed())
						.append("$BranchCode=" + login.branchCode)
						.append("$BrokerTranId=" + login.getBrokerTranId())
						.append("$TimeStamp=" + login.getTimeStamp())
						.append("$IsArbitrage=" + login.getIsArbitrage())
						.append("$UserType=" + login.getUserType())
						.append("$Message=" + login.getMessage()).toString();
			} else {
				data = "Message=" + login.getMessage();
			}
			// The length counts the characters of data, including every $ and = separator, and
			// comes before the data itself.
			finalData.append(data.length() + "^");
			finalData.append(data);
		} else {
			// The message may contain ^ as well, so it must be appended last.
			finalData.append(login.getMessage());
		}
		return finalData.toString();
	}

	/**
	 * data holds Name=Value pairs separated by $. Names are matched in any case; SOURCE must be a
	 * number, otherwise the result is null.
	 */
	public Object makeObjectFromString(String data) {
		HashMap<String, String> variableMap = new HashMap<String, String>();
		// StringTokenizer skips empty tokens, so $$ or a trailing $ adds no pair.
		StringTokenizer st = new StringTokenizer(data, "$");
		try {
			while (st.hasMoreTokens()) {
				StringTokenizer token = new StringTokenizer(st.nextToken(), "=");
				String name = token.nextToken().toUpperCase();
				// nextToken("") returns the rest of the pair starting at the =, which substring(1)
				// drops, so a value may itself contain =: USERID=ab=c gives ab=c, and NAME= gives
				// an empty value. A pair with no = throws, and the whole call returns null.
				String value = token.nextToken("").substring(1);
				// A name given twice keeps its last value.
				variableMap.put(name, value);
			}
			// Values are applied to this object before SOURCE is checked, so a request that fails
			// at SOURCE still leaves action, user and password changed.
			setAction(variableMap.get("ACTION"));
			setUserId(variableMap.get("USERID"));
			setPassword(variableMap.get("PASSWORD"));
			// The new password is set only when given, so an earlier value survives a request
			// without NEWPASSWORD.
			if (variableMap.get("NEWPASSWORD") != null)
				setNewPassword(variableMap.get("NEWPASSWORD"));
			// A missing or non-numeric SOURCE throws NumberFormatException, caught below, so the
			// result is null and the four fields after it are not set.
			setSource(Integer.parseInt(variableMap.get("SOURCE")));
			sessionNo = variableMap.get("SESSIONNO");
			clientCode = variableMap.get("CLIENTCODE");
			tradePassword = variableMap.get("TRADEPASSWORD");
			versionNo = variableMap.get("VERSIONNO");
			// Returns this same instance, not a new object.
			return this;
		} catch (Exception e) {
			// Any parse failure ends here; callers must check for null.
			return null;
		}
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getIntroductoryID() {
		return introductoryID;
	}

	public void setIntroductoryID(String introductoryID) {
		this.introductoryID = introductoryID;
	}

	public String getSessionNo() {
		return sessionNo;
	}

	public void setSessionNo(String sessionNo) {
		this.sessionNo = sessionNo;
	}

	public String getAccRefCodeList() {
		return accRefCodeList;
	}

	public void setAccRefCodeList(String accRefCodeList) {
		this.accRefCodeList = accRefCodeList;
	}

	public String getTradingAccountExchangeList() {
		return tradingAccountExchangeList;
	}

	public void setTradingAccountExchangeList(String tradingAccountExchangeList) {
		this.tradingAccountExchangeList = tradingAccountExchangeList;
	}

	public String getExchangeMarketSegmentList() {
		return exchangeMarketSegmentList;
	}

	public void setExchangeMarketSegmentList(String exchangeMarketSegmentList) {
		this.exchangeMarketSegmentList = exchangeMarketSegmentList;
	}

	public String getExchangeDeliveryTermsList() {
		return exchangeDeliveryTermsList;
	}

	public void setExchangeDeliveryTermsList(String exchangeDeliveryTermsList) {
		this.exchangeDeliveryTermsList = exchangeDeliveryTermsList;
	}

	public String getExchangeTermsList() {
		return exchangeTermsList;
	}

	public void setExchangeTermsList(String exchangeTermsList) {
		this.exchangeTermsList = exchangeTermsList;
	}

	public String getExchangeCurrencyList() {
		return exchangeCurrencyList;
	}

	public void setExchangeCurrencyList(String exchangeCurrencyList) {
		this.exchangeCurrencyList = exchangeCurrencyList;
	}

	public String getExchangeProductTypesList() {
		return exchangeProductTypesList;
	}

	public void setExchangeProductTypesList(String exchangeProductTypesList) {
		this.exchangeProductTypesList = exchangeProductTypesList;
	}

	public String getExchangeOrderTypesList() {
		return exchangeOrderTypesList;
	}

	public void setExchangeOrderTypesList(String exchangeOrderTypesList) {
		this.exchangeOrderTypesList = exchangeOrderTypesList;
	}

	public String getExchangeInstrumentsList() {
		return exchangeInstrumentsList;
	}

	public void setExchangeInstrumentsList(String exchangeInstrumentsList) {
		this.exchangeInstrumentsList = exchangeInstrumentsList;
	}

	public String getExchangeOptionTypesList() {
		return exchangeOptionTypesList;
	}

	public void setExchangeOptionTypesList(String exchangeOptionTypesList) {
		this.exchangeOptionTypesList = exchangeOptionTypesList;
	}

	public String getExpiryDates() {
		return expiryDates;
	}

	public void setExpiryDates(String expiryDates) {
		this.expiryDates = expiryDates;
	}

	public int getAMOBulkAllowed() {
		return AMOBulkAllowed;
	}

	public void setAMOBulkAllowed(int AMOBulkAllowed) {
		this.AMOBulkAllowed = AMOBulkAllowed;
	}

	public int getDeliveryAllowed() {
		return deliveryAllowed;
	}

	public void setDeliveryAllowed(int deliveryAllowed) {
		this.deliveryAllowed = deliveryAllowed;
	}

	public boolean isItMarketMaker() {
		return itMarketMaker;
	}

	public void setItMarketMaker(boolean itMarketMaker) {
		this.itMarketMaker = itMarketMaker;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getBrokerTranId() {
		return brokerTranId;
	}

	public void setBrokerTranId(String brokerTranId) {
		this.brokerTranId = brokerTranId;
	}

	public int getIsArbitrage() {
		return isArbitrage;
	}

	public void setIsArbitrage(int isArbitrage) {
		this.isArbitrage = isArbitrage;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * Value of TRADEPASSWORD from the last parsed request, null when that request lacked it.
	 */
	public String getTradePassword() {
		return tradePassword;
	}

	/**
	 * Value of VERSIONNO from the last parsed request, null when that request lacked it.
	 */
	public String getVersionNo() {
		return versionNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailMessage() {
		return emailMessage;
	}

	public void setEmailMessage(String emailMessage) {
		this.emailMessage = emailMessage;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMobMessage(String mobMessage) {
		this.mobMessage = mobMessage;
	}
}
