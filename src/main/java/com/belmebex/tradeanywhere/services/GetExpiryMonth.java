/*
 * Serves an expiry-month request. execute requires the symbol, Exchange and Instrument parameters,
 * and loadExpiryMonth calls the GetExpiryMonth procedure with them trimmed. It joins the first
 * column of every returned row into a list separated by pipes and newlines. Missing parameters
 * produce an error response and no query. Any failure writes an empty OK response and rethrows.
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

public class GetExpiryMonth extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetExpiryDates.class);

	private void loadExpiryMonth(OutputStream Output, String symbol, String exchange, String instrumentName)
			throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		belmebexLogger.debug("GetExpiryMonth: Request received for ExpiryMonth");

		try {

			conn = this.getTpConnPool().getConnection();
			// The call takes three inputs followed by two output parameters, INTEGER and VARCHAR.
			// The rows come from the result set.
			String sql = " {CALL GetExpiryMonth(?,?,?,?,?)}";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, symbol.trim());
			stmt.setString(2, exchange.trim());
			stmt.setString(3, instrumentName.trim());
			stmt.registerOutParameter(4, java.sql.Types.INTEGER);
			stmt.registerOutParameter(5, java.sql.Types.VARCHAR);
			rs = stmt.executeQuery();

			String data = "";

			while (rs.next()) {
				// Each row adds its first column followed by a pipe and a newline. For example,
				// rows A and B give "A|\nB|\n".
				data = data + rs.getString(1) + "|\n";
			}
			rs.close();
			stmt.close();
			this.getTpConnPool().returnConnection(conn);
			// conn is nulled once it is back in the pool, so the catch block cannot return it
			// again.
			conn = null;

			// An empty result set becomes the text No data found rather than an empty body.
			if (data.length() <= 0) {
				data = "No data found\n";
			}

			data = ParseHTTPRequest.getOkResponse(data);

			Output.write(data.getBytes());

		} catch (Exception e) {
			if (rs != null) {
				rs = null;

			}

			if (conn != null)
				this.getTpConnPool().returnConnection(conn);
			Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
			throw e;
		}
	}

	@Override
	public void execute() throws Exception {

		String symbol;

		if ((symbol = this.getRequest().getParameter("symbol")) == null) {
			this.getOutput().write(
					ParseHTTPRequest.getErrorResponse("GetExpiryMonth: No Symbol specified", 500)
							.getBytes());
			return;
		}

		String exchange;
		if ((exchange = this.getRequest().getParameter("Exchange")) == null) {
			this.getOutput().write(
					ParseHTTPRequest.getErrorResponse("GetExpiryMonth: No Exchange specified", 500)
							.getBytes());
			return;
		}

		String instrumentName;
		if ((instrumentName = this.getRequest().getParameter("Instrument")) == null) {
			this.getOutput().write(
					ParseHTTPRequest.getErrorResponse(
							"GetExpiryMonth: No InstrumentName specified", 500).getBytes());
			return;
		}

		this.loadExpiryMonth(this.getOutput(), symbol, exchange, instrumentName);

	}

}
