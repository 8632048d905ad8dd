/*
 * Serves long-term contract expiry data as a list of month=date pairs, backed by two static
 * caches. execute validates Exchange and InstrumentType, defaults a missing Symbol to empty, and
 * answers from the matching cache when it can. On a cache miss, getExpirydate calls
 * GetLongtermExpiryDate, fills the matching cache and writes the result. execute keeps the request
 * values in instance fields before using them. Nothing in this class removes cache entries. Empty
 * results are never cached, so they are queried again on each request.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GetLongTermExpiryDate extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetStrikePrices.class);

	/*
	 * longTermExpiryDateMap caches the contract string (month=date pairs) per exchange and
	 * instrument type, used when no symbol is given. For spread instruments the data differs per
	 * symbol, so speradContractExpiryMap caches it by symbol. The database is only queried when
	 * the cache has no entry.
	 */

	private static Map<String, String> longTermExpiryDateMap = new ConcurrentHashMap<String, String>();
	/**
	 * Keyed by the trimmed, upper-cased symbol alone. The exchange is not part of this key.
	 */
	private static Map<String, String> speradContractExpiryMap = new ConcurrentHashMap<String, String>();
	/**
	 * These are the column names read from each row for the date and the month.
	 */
	private static final String retrievalString = "Expirydate";
	private static final String retrievalMonthString = "ExpiryMonth";
	private String InstrumentType = null;
	private String exchange = null;
	private String symbol = null;

	private void getExpirydate(OutputStream output, String exchange, String instrumentType, String symbol)
			throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String longTermContract = null;

		try {

			conn = this.getTpConnPool().getConnection();
			String sql = "{call [GetLongtermExpiryDate](?,?,?)}";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, exchange);
			stmt.setString(2, instrumentType);
			stmt.setString(3, symbol);
			rs = stmt.executeQuery();

			String contractDate = null;
			String contractMonth = null;
			if (rs != null) {
				while (rs.next()) {
					contractDate = rs.getString(retrievalString);
					contractMonth = rs.getString(retrievalMonthString);

					// A row where either column is null is skipped.
					if (contractDate != null && contractMonth != null) {
						if (longTermContract != null) {
							// Pairs are joined as month=date followed by a pipe. For example, rows
							// (M1, d1) and (M2, d2) build "M1=d1|M2=d2|".
							longTermContract += contractMonth + "=" + contractDate + "|";

						} else {
							longTermContract = contractMonth + "=" + contractDate + "|";
						}
					}

				}
				rs.close();

				stmt.close();
				this.getTpConnPool().returnConnection(conn);
				conn = null;

				if (longTermContract != null) {
					// Drops the trailing pipe and adds a newline, turning "M1=d1|M2=d2|" into
					// "M1=d1|M2=d2\n".
					longTermContract = longTermContract.substring(0, longTermContract.length() - 1) + "\n";
				}

				// Symbol-less requests are cached under upper-cased exchange plus instrument type.
				// For example, exchange ab and type cd give the key ABCD.
				if ((symbol == null || symbol.equalsIgnoreCase("")) && instrumentType != null
						&& instrumentType.trim().length() > 0) {
					if (longTermContract != null) {
						longTermExpiryDateMap.put(exchange.toUpperCase() + instrumentType.toUpperCase(),
								longTermContract);
					}
				}

				// SPREAD requests that have a symbol are cached by symbol. A non-SPREAD request
				// with a symbol matches neither put, so its result is not stored.
				if (instrumentType != null && instrumentType.trim().toUpperCase().equalsIgnoreCase("SPREAD")
						&& symbol != null && symbol.trim().length() > 0) {
					if (longTermContract != null) {
						speradContractExpiryMap.put(symbol.trim().toUpperCase(), longTermContract);
					}
				}

				// This fallback text is sent but never cached, because both puts above run only
				// when longTermContract is non-null.
				if (longTermContract == null || longTermContract.length() <= 0) {
					longTermContract = "No data found\n";
				}

				String data = ParseHTTPRequest.getOkResponse(longTermContract);

				output.write(data.getBytes());
			}

			else {

				String data = ParseHTTPRequest.getOkResponse("");
				output.write(data.getBytes());
			}

		}

		catch (Exception e) {
			belmebexLogger.warn("Exception while getting the Contract String : " + e.getLocalizedMessage());
			if (rs != null) {
				rs = null;

			}

			if (conn != null)
				this.getTpConnPool().returnConnection(conn);
			output.write(ParseHTTPRequest.getOkResponse("").getBytes());
			throw e;
		}
	}

	@Override
	public void execute() throws Exception {

		belmebexLogger.debug(
				"Request for LongTerm Contract String from user : " + this.getUserID() + " at " + System.currentTimeMillis());

		// Exchange and InstrumentType must be present and non-empty. Symbol is optional.
		if ((exchange = this.getRequest().getParameter("Exchange")) == null || exchange.equalsIgnoreCase("")) {
			this.getOutput()
					.write(ParseHTTPRequest
							.getErrorResponse("exchange: No exchange list specified",
									500).getBytes());
			return;
		}
		if ((InstrumentType = this.getRequest().getParameter("InstrumentType")) == null
				|| InstrumentType.equalsIgnoreCase("")) {
			this.getOutput()
					.write(ParseHTTPRequest
							.getErrorResponse("InstrumentType: No InstrumentType list specified",
									500).getBytes());
			return;
		}

		// A missing Symbol becomes an empty string, which sends the request to the per-exchange
		// cache branch below.
		if ((symbol = this.getRequest().getParameter("Symbol")) == null) {
			symbol = "";
		}

		if (InstrumentType != null && InstrumentType.trim().length() > 0) {
			// SPREAD with a symbol checks the symbol cache first. A cached string already ends in
			// a newline, so it is sent unchanged.
			if (InstrumentType.trim().toUpperCase().equalsIgnoreCase("SPREAD") && symbol != null
					&& symbol.trim().length() > 0) {
				if (!speradContractExpiryMap.containsKey(symbol.trim().toUpperCase())) {
					getExpirydate(this.getOutput(), this.exchange, InstrumentType, symbol);
				} else {

					String data = ParseHTTPRequest.getOkResponse(speradContractExpiryMap.get(symbol.trim().toUpperCase()));
					this.getOutput().write(data.getBytes());
				}
			} else if (longTermExpiryDateMap.containsKey(exchange.toUpperCase() + InstrumentType.toUpperCase())
					&& (symbol == null || (symbol != null && symbol.trim().length() <= 0))) {
				String data = ParseHTTPRequest
						.getOkResponse(longTermExpiryDateMap.get(exchange.toUpperCase() + InstrumentType.toUpperCase()));

				this.getOutput().write(data.getBytes());
			} else {

				getExpirydate(this.getOutput(), this.exchange, InstrumentType, symbol);

			}

		}
	}
}
