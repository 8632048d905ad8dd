/*
 * Serializable holder for per-exchange trade figures and one set of system details, which the
 * statistics collector fills and writes to a file. The four trade arrays are parallel: index i of
 * exchange, trade date, trade count and trade value together describe one row. numOfRecords says
 * how many leading rows are filled. Each array starts with numOfExchanges (20) slots, and the
 * collector stops reading rows at that count, so its indexed setters stay in range. Array getters
 * return the live arrays and array setters replace them, so callers share the same storage. All
 * figures are kept as strings.
 */
package com.belmebex.tradeanywhere.statistics;

import java.io.Serializable;

/**
 * The DETAILS CLASS
 * This is a Serializable class holding
 * trade details and system details.
 * 
 */
public class ClientSystemDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Trade details */
private int numOfRecords;	
	private String Exchange[] = new String[20];
	private String tradeDate[] = new String[20];
	private String noOfTrades[] = new String[20];
	private String valueOfTrades[] = new String[20];
	/** System details */ 
	private String sysDate;
	/**
	 * Each system field holds one value from the single row the collector reads from
	 * getsysdetails, already trimmed.
	 */
	private String clientUsersExe;
	private String dealerUsersExe;
	private String usersCTCLExe;
	private String webUsers;
	private String dbVersion;
	/**
	 * Capacity that matches the default array sizes above. It does not change when an array setter
	 * swaps in an array of a different length.
	 */
	public final static int numOfExchanges = 20;
	
	public int getNumOfRecords() {
		return numOfRecords;
	}
	public void setNumOfRecords(int numOfRecords) {
		this.numOfRecords = numOfRecords;
	}
	
	public String[] getExchange() {
		return Exchange;
	}
	/**
	 * With the default arrays, an index outside 0 to 19 throws ArrayIndexOutOfBoundsException, as
	 * do all indexed accessors here.
	 */
	public String getExchange(int index) {
		return Exchange[index];
	}
	public void setExchange(String[] exchange) {
		Exchange = exchange;
	}
	public void setExchange(int index, String exchange) {
		Exchange[index] = exchange;
	}
	
	public String[] getTradeDate() {
		return tradeDate;
	}
	public String getTradeDate(int index) {
		return tradeDate[index];
	}
	public void setTradeDate(String[] tradeDate) {
		this.tradeDate = tradeDate;
	}
	public void setTradeDate(int index, String tradeDate) {
		this.tradeDate[index] = tradeDate;
	}
	
	public String[] getNoOfTrades() {
		return noOfTrades;
	}
	public String getNoOfTrades(int index) {
		return noOfTrades[index];
	}
	public void setNoOfTrades(String[] noOfTrades) {
		this.noOfTrades = noOfTrades;
	}
	public void setNoOfTrades(int index, String noOfTrades) {
		this.noOfTrades[index] = noOfTrades;
	}

	public String[] getValueOfTrades() {
		return valueOfTrades;
	}
	public String getValueOfTrades(int index) {
		return valueOfTrades[index];
	}
	public void setValueOfTrades(String[] valueOfTrades) {
		this.valueOfTrades = valueOfTrades;
	}
	public void setValueOfTrades(int index, String valueOfTrades) {
		this.valueOfTrades[index] = valueOfTrades;
	}
	public String getSysDate() {
		return sysDate;
	}
	public void setSysDate(String sysDate) {
		this.sysDate = sysDate;
	}
	/**
	 * The index argument is not used, so this behaves exactly like the one-argument setter.
	 */
	public void setSysDate(int index, String sysDate) {
		this.sysDate = sysDate;
	}
	
	public String getClientUsersExe() {
		return clientUsersExe;
	}
	public void setClientUsersExe(String clientUsersExe) {
		this.clientUsersExe = clientUsersExe;
	}
	public String getDealerUsersExe() {
		return dealerUsersExe;
	}
	public void setDealerUsersExe(String dealerUsersExe) {
		this.dealerUsersExe = dealerUsersExe;
	}
	public String getUsersCTCLExe() {
		return usersCTCLExe;
	}
	public void setUsersCTCLExe(String usersCTCLExe) {
		this.usersCTCLExe = usersCTCLExe;
	}
	public String getWebUsers() {
		return webUsers;
	}
	public void setWebUsers(String webUsers) {
		this.webUsers = webUsers;
	}
	public String getDbVersion() {
		return dbVersion;
	}
	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}
	public static int getNumOfExchanges() {
		return numOfExchanges;
	}
	
	

}
