package com.belmebex.powertrade.tradingcontrol;

import java.sql.ResultSet;
import java.util.List;

/**
 * The fasttrade report request read through getters, as this variant does. Each page of rows is
 * handed to a page report with setObject.
 */
public class TradeAnywhereReport extends com.belmebex.fasttrade.tradingcontrol.TradeAnywhereReport {
	private static final long serialVersionUID = 1L;

	/**
	 * Rows are always split into pages of the base report; paged is true at every caller.
	 */
	public boolean processResultSet(ResultSet rs, boolean paged) {
		return processResultSet(rs);
	}

	/**
	 * page is one entry of getTempList(): the list of rows of one page.
	 */
	public void setObject(Object page) {
		setResultList((List) page);
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public String getExchange() {
		return exchange;
	}

	public String getGroup() {
		return group;
	}

	public String getScrip() {
		return scrip;
	}

	public String getOrderBY() {
		return orderBY;
	}

	public String getRequestedBy() {
		return requestedBy;
	}

	public String getSessionNo() {
		return sessionNo;
	}

	public int getSource() {
		return source;
	}

	public String getTradingAccount() {
		return tradingAccount;
	}

	public String getLastUpdationDate() {
		return lastUpdationDate;
	}

	public String getLastUpdationTime() {
		return lastUpdationTime;
	}

	public String getPeriod() {
		return period;
	}

	public String getExposureFor() {
		return exposureFor;
	}

	public String getM2MBPLFor() {
		return M2MBPLFor;
	}

	public String getOrderCategory() {
		return orderCategory;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getReportDate() {
		return reportDate;
	}

	public String getTranID() {
		return tranID;
	}
}
