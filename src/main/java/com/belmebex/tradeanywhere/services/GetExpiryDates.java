/*
 * Serves an expiry-dates request. execute reads the symbol and Exchange parameters, and
 * loadExpiryDates passes them, trimmed, to the GetExpiryDate stored procedure. It then writes the
 * procedure's VARCHAR output parameter back as an OK response. If a parameter is missing, the
 * request ends with an error response before any database work. On failure an empty OK response is
 * written and the exception is rethrown to the caller.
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

public class GetExpiryDates extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetExpiryDates.class);

	private void loadExpiryDates(OutputStream Output, String symbol, String exchange)
			throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		belmebexLogger.debug("getExpiryDates: Request received for ExpiryDates");

		try {

			conn = this.getTpConnPool().getConnection();
			// Parameters 1 and 3 are inputs (symbol, exchange), and parameter 2 is the output that
			// holds the dates string.
			String sql = " {CALL GetExpiryDate(?,?,?)}";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, symbol.trim());
			stmt.registerOutParameter(2, java.sql.Types.VARCHAR);
			stmt.setString(3, exchange.trim());

			stmt.execute();

			String expDates = stmt.getString(2);

			// A null or whitespace-only result becomes an empty string before it is wrapped, so
			// the client gets an empty body.
			if (expDates == null || expDates.trim().length() == 0) {
				expDates = "";
			}

			stmt.close();
			this.getTpConnPool().returnConnection(conn);
			// Nulling conn after it goes back to the pool stops the catch block from returning it
			// a second time if the write below fails.
			conn = null;

			String retVal = ParseHTTPRequest.getOkResponse(expDates.toString());

			Output.write(retVal.getBytes());

		} catch (Exception e) {
			if (rs != null) {
				rs = null;

			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ignore) {
				}
			}

			if (conn != null)
				this.getTpConnPool().returnConnection(conn);
			// An empty OK body is written before rethrowing, so the client still receives a
			// complete response.
			Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
			throw e;
		}
	}

	@Override
	public void execute() throws Exception {

		String symbol;

		if ((symbol = this.getRequest().getParameter("symbol")) == null) {
			this.getOutput().write(
					ParseHTTPRequest.getErrorResponse("getExpiryDates: No symbol specified", 500)
							.getBytes());
			return;
		}

		String exchange;
		if ((exchange = this.getRequest().getParameter("Exchange")) == null) {
			this.getOutput().write(
					ParseHTTPRequest.getErrorResponse("getExpiryDates: No symbol specified", 500)
							.getBytes());
			return;
		}

		this.loadExpiryDates(this.getOutput(), symbol, exchange);

	}
}
