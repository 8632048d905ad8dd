/*
 * Converts data for miscellaneous trading services between text formats and the fields of a
 * MiscServices subclass. makeObjectFromString fills the request fields from a "$"-separated list
 * of name=value pairs, and getParamString turns some of those fields into an "&"-joined query
 * string. setValues parses a "#"-delimited server reply into the inherited column and row lists,
 * error code and message. getString then writes those lists out as a "^"-prefixed reply string.
 * The inherited lists, error code, message and service name are the state these methods share.
 */
package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.MiscServices;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.MyStringTokenizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class TradeAnywhereMiscServices extends MiscServices {

	/**
	 * Rebuilt from scratch on every getParamString call, so no text carries over between calls.
	 */
	private StringBuffer paramString;
	private String sessionNo;
	private String clientCode;
	private String tradingAccount;
	private String exchange;
	private String group;
	private String scrip;
	private String period;
	private String orderBY;
	private String requestedBy;
	private String exposureFor;
	private String reportDate;
	private String M2MBPLFor;
	private String orderType;
	private String tranID;
	private String orderCategory;
	private String lastUpdationDate = null;
	private String lastUpdationTime = null;
	private int source;
	private int quantity;
	private String remarks;
	private String introductoryID;
	private double amount;
	private String fromClient;
	private String toClient;
	private String dpID;
	private String exchangeScripCode;
	private String stockTypes;
	private String bseCode;
	private String nseCode;
	private String ISINNO;
	private String action;

	/**
	 * Prefix written first in every getString result, on both the success and the error path.
	 */
	private String ID_MISC_SERVICES ="1050";
	/**
	 * Filled from the REQUESTAMOUNT key in makeObjectFromString. It is kept apart from amount,
	 * which only its setter changes.
	 */
	private double requestAmount;
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereMiscServices.class);
	
	

	public Response setValues(String valuesList){
		String rowDelimiter="#",colDelimiter="^";
		// StringTokenizer skips empty tokens, so "##" counts as a single separator. Example
		// "$Success#$Start#0#OK#A^B#1^2#$end" yields the markers, error code 0, message OK, header
		// A^B, one row 1^2 and then $end.
		StringTokenizer st=new StringTokenizer(valuesList.trim(), rowDelimiter);
		String tmp=st.nextToken();
		if(!tmp.equalsIgnoreCase("$Success"))
			return new Response(Integer.MAX_VALUE, "Bad response from server", null);
		// Each fixed token must be present: too few tokens makes nextToken throw
		// NoSuchElementException, and a non-numeric code makes parseInt throw
		// NumberFormatException.
		tmp=st.nextToken();
		if(!tmp.equalsIgnoreCase("$Start"))
			return new Response(Integer.MAX_VALUE, "Bad response from server", null);
		tmp=st.nextToken();
		setErrorCode(Integer.parseInt(tmp));
		tmp=st.nextToken();
		setMessage(tmp);
		tmp=st.nextToken();
		MyStringTokenizer tmpSt=new MyStringTokenizer(tmp, colDelimiter, true);
		while(tmpSt.hasMoreTokens())getColumnList().add(tmpSt.myNextToken(colDelimiter));
		while(st.hasMoreTokens()){
			tmp=st.nextToken();
			if(tmp.equalsIgnoreCase("$end"))break;
			tmpSt=new MyStringTokenizer(tmp, colDelimiter, true);
			List row=new ArrayList();
			while(tmpSt.hasMoreTokens())row.add(tmpSt.myNextToken(colDelimiter));
			getResultList().add(row);
		}
		// When the loop ends without meeting "$end", tmp still holds the last row, or the header
		// if there were no rows, and the reply is reported as incomplete.
		if(!tmp.equalsIgnoreCase("$end"))
			return new Response(Integer.MAX_VALUE, "Incomplete response from server", null);
		return new Response(getErrorCode(), getMessage(), this);
	}


	public String getParamString() {

		belmebexLogger.debug("Control entered in method -> getParamString "+this.getClass().getName());
		paramString = new StringBuffer();
		paramString.append("sessionNo="+sessionNo);
		paramString.append("&clientCode="+clientCode);		
		paramString.append("&tradingAccount="+tradingAccount);
		paramString.append("&exchange="+exchange);		
		paramString.append("&group="+group);
		paramString.append("&scrip="+scrip);		
		paramString.append("&period="+period);
		paramString.append("&orderBY="+orderBY);		
		paramString.append("&requestedBy="+requestedBy);
		// Any field that was never set is written as the text "null" by string concatenation.
		// serviceDate is always sent empty.
		paramString.append("&message="+getMessage());		
		paramString.append("&exposureFor="+exposureFor);
		paramString.append("&serviceDate=");		
		paramString.append("&serviceName=" + getServiceName());
		paramString.append("&orderCategory="+orderCategory);		
		belmebexLogger.debug("Control returning from method -> getParamString"+this.getClass().getName());
		return paramString.toString();
	}

	/**
	 * The column and row lists come from this instance, while the error code, message and service
	 * name come from the argument.
	 */
	public String getString(TradeAnywhereMiscServices service) {
		belmebexLogger.debug("Control entered in method -> getString"+this.getClass().getName());
		StringBuffer columns = new StringBuffer();
		StringBuffer data = new StringBuffer();
		StringBuffer replyData = new StringBuffer();
		StringBuffer finalData = new StringBuffer();

		if (service.getErrorCode() == 0) {
			for (int i = 0; i < getColumnList().size(); i++)
				columns.append(getColumnList().get(i) + "^");

			for (int i = 0, rowCount = getResultList().size(); i < rowCount; i++) {
				List row = (List) getResultList().get(i);
				for (int j = 0; j < row.size(); j++)
					data.append(row.get(j) + "~");
				data.append("#");
			}
			replyData.append("ServiceName="+ service.getServiceName());
			replyData.append(" ");
			replyData.append(" Message ="+service.getMessage());
			// For service name X, message OK and that one row, replyData is "ServiceName=X
			// Message =OK$1~2~#", which is 32 characters long.
			replyData.append("$" + data.toString());

			//prepare final data;
			finalData.append(ID_MISC_SERVICES+"^");
			finalData.append(service.getErrorCode()+"^");
			// The length field counts the characters of replyData, giving "1050^0^32^ServiceName=X
			// Message =OK$1~2~#" for the example. The error branch below has no length field, just
			// "1050^code^message".
			finalData.append(replyData.length()+"^");
			finalData.append(replyData.toString());

		} else {
			finalData.append(ID_MISC_SERVICES+"^");
			finalData.append(service.getErrorCode()+"^");
			finalData.append(service.getMessage());
		}
		belmebexLogger.debug("Control returning from method -> getString "+this.getClass().getName());
		return finalData.toString();

	}
	
	public Object makeObjectFromString(String data) {

		belmebexLogger.debug("Control entered in method -> makeObjectFromString"+this.getClass().getName());
		HashMap<String, String> variableMap = new HashMap<String, String>();
		// Input looks like "SERVICENAME=X$SOURCE=1$REQUESTAMOUNT=0". Names are upper-cased, but
		// values are kept as they are.
		StringTokenizer st = new StringTokenizer(data, "$");
		try{
			while (st.hasMoreTokens()) {
				String nameValue = st.nextToken();
				StringTokenizer token = new StringTokenizer(nameValue, "=");
				String name = token.nextToken().toUpperCase();
				// Only the text up to a second "=" is kept as the value. A pair without a value
				// throws NoSuchElementException, and the catch turns that into a null return.
				String value = token.nextToken();
				// When a name is repeated, the later pair overwrites the earlier one.
				variableMap.put(name, value);
			}


			setServiceName(variableMap.get("SERVICENAME"));
			sessionNo=variableMap.get("SESSIONNO");
			clientCode=variableMap.get("CLIENTCODE");
			exchange = variableMap.get("EXCHANGE");
			orderBY=variableMap.get("ORDERPLACEDBY");
			requestedBy=variableMap.get("REQUESTEDBY");
			// SOURCE and REQUESTAMOUNT must be present: parseInt(null) or Double.valueOf(null)
			// throws, which makes the method return null. Any other missing key just leaves its
			// field null.
			source = Integer.parseInt(variableMap.get("SOURCE"));
			tradingAccount=variableMap.get("TRADINGACCOUNT");
			// The service name is also used as the service type.
			setServiceType(variableMap.get("SERVICENAME"));
			requestAmount = Double.valueOf(variableMap.get("REQUESTAMOUNT"));
			introductoryID=variableMap.get("INTRODUCTORYID");
			remarks=variableMap.get("REMARKS");
			dpID = variableMap.get("DPID");
			exchangeScripCode = variableMap.get("EXCHANGESCRIPCODE");
			stockTypes = variableMap.get("STOCKTYPE");
			fromClient =variableMap.get("FROMCLIENT");
			toClient=variableMap.get("TOCLIENT");
			clientCode=variableMap.get("CLIENTCODE");
			belmebexLogger.debug("Control returning from method -> makeObjectFromString"+this.getClass().getName());
			return this;
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * @return Returns the requestAmount.
	 */
	public double getRequestAmount() {
		return requestAmount;
	}
	/**
	 * @param requestAmount The requestAmount to set.
	 */
	public void setRequestAmount(double requestAmount) {
		this.requestAmount = requestAmount;
	}
	/**
	 * @return Returns the sessionNo.
	 */
	public String getSessionNo() {
		return sessionNo;
	}
	/**
	 * @param sessionNo The sessionNo to set.
	 */
	public void setSessionNo(String sessionNo) {
		this.sessionNo = sessionNo;
	}
	/**
	 * @return Returns the clientCode.
	 */
	public String getClientCode() {
		return clientCode;
	}
	/**
	 * @param clientCode The clientCode to set.
	 */
	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}
	/**
	 * @return Returns the requestedBy.
	 */
	public String getRequestedBy() {
		return requestedBy;
	}
	/**
	 * @param requestedBy The requestedBy to set.
	 */
	public void setRequestedBy(String requestedBy) {
		this.requestedBy = requestedBy;
	}
	/**
	 * @return Returns the orderBY.
	 */
	public String getOrderPlacedBy() {
		// Returns orderBY, which makeObjectFromString fills from the ORDERPLACEDBY key.
		return orderBY;
	}
	/**
	 * @return Returns the source.
	 */
	public int getSource() {
		return source;
	}
	/**
	 * @param source The source to set.
	 */
	public void setSource(int source) {
		this.source = source;
	}
	/**
	 * @return Returns the remarks.
	 */
	public String getRemarks() {
		return remarks;
	}
	/**
	 * @param remarks The remarks to set.
	 */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	/**
	 * @return Returns the introductoryID.
	 */
	public String getIntroductoryID() {
		return introductoryID;
	}
	/**
	 * @param introductoryID The introductoryID to set.
	 */
	public void setIntroductoryID(String introductoryID) {
		this.introductoryID = introductoryID;
	}
	
	public double getAmount() {
		// Only setAmount changes this value. makeObjectFromString fills requestAmount instead.
		return amount;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public String getFromClient() {
		return fromClient;
	}
	
	public void setFromClient(String fromClient) {
		this.fromClient = fromClient;
	}
	
	public String getToClient() {
		return toClient;
	}
	
	public void setToClient(String toClient) {
		this.toClient = toClient;
	}
	
	public String getTradingAccount() {
		return tradingAccount;
	}

	
	public void setTradingAccount(String tradingAccount) {
		this.tradingAccount = tradingAccount;
	}


	public String getExchange() {
		return exchange;
	}


	public void setExchange(String exchange) {
		this.exchange = exchange;
	}


	public String getDpID() {
		return dpID;
	}


	public void setDpID(String dpID) {
		this.dpID = dpID;
	}


	public String getExchangeScripCode() {
		return exchangeScripCode;
	}


	public void setExchangeScripCode(String exchangeScripCode) {
		this.exchangeScripCode = exchangeScripCode;
	}
	
	public int getQuantity() {
		// quantity is changed only through setQuantity and is not part of getParamString.
		return quantity;
	}
	
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	public String getStockTypes() {
		// Filled from the STOCKTYPE key by makeObjectFromString.
		return stockTypes;
	}
	
	
	public void setStockTypes(String stockTypes) {
		this.stockTypes = stockTypes;
	}
	
	public String getBseCode() {
		// bseCode, nseCode and ISINNO are set only through their setters and appear in no string
		// this class builds.
		return bseCode;
	}
	
	public void setBseCode(String bseCode) {
		this.bseCode = bseCode;
	}

	public String getNseCode() {
		return nseCode;
	}
	
	public void setNseCode(String nseCode) {
		this.nseCode = nseCode;
	}
	
	public String getISINNO() {
		return ISINNO;
	}
	
	public void setISINNO(String isinno) {
		ISINNO = isinno;
	}
	
	
	public String getAction() {
		// Set only through setAction. None of the parsing or formatting methods reads it.
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
}
