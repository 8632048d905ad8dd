package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * The contract information of a scrip (its code or ticker, Scrip, on Exchange) that the terminal's
 * contract information window shows: "label:value" entries separated by '^', from the ticker
 * plant's procedure GetCompanyInformation. An unknown scrip gets an empty reply.
 */
public class GetCompanyInformation extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetCompanyInformation.class);

	/** the window's labels, in the order of the procedure's first columns */
	static final String[] FIELDS = {"AlphaCode", "Numeric Code", "DateOfListing", "DateOfDeListing", "Issue Price",
			"Face Value", "MarketLot", "ISIN Code", "52WeeksHigh", "HighDate", "52WeeksLow", "LowDate"};

	/** The procedure's row of the scrip (the values of FIELDS, then the company name), or null. */
	static String[] loadCompanyInformation(ConnectionPool tpConnPool, String exchange, String scrip) throws Exception {
		// The finally block returns the connection on every path, including when prepareCall or a
		// column read throws.
		Connection conn = tpConnPool.getConnection();
		try {
			CallableStatement stmt = conn.prepareCall("{CALL GetCompanyInformation(?,?)}");
			// Callers must pass non-null values, because trim is called on both.
			stmt.setString(1, exchange.trim());
			stmt.setString(2, scrip.trim());
			ResultSet rs = stmt.executeQuery();
			String[] row = null;
			// Only the first row is read. The procedure must return at least FIELDS.length + 1
			// columns, or getString throws.
			if (rs.next()) {
				row = new String[FIELDS.length + 1];
				for (int i = 0; i < row.length; i++)
					row[i] = rs.getString(i + 1);
			}
			stmt.close();
			return row;
		} finally {
			tpConnPool.returnConnection(conn);
		}
	}

	@Override
	public void execute() throws Exception {

		String scrip = this.getRequest().getParameter("Scrip");
		String exchange = this.getRequest().getParameter("Exchange");
		if (scrip == null || exchange == null) {
			this.getOutput().write(ParseHTTPRequest.getErrorResponse("getCompanyInformation: No scrip or exchange specified", 500).getBytes());
			return;
		}
		belmebexLogger.debug(new StringBuilder("getCompanyInformation: Request received for ").append(exchange).append(" ").append(scrip).toString());

		try {
			String[] row = loadCompanyInformation(this.getTpConnPool(), exchange, scrip);
			StringBuilder data = new StringBuilder();
			// A null row leaves the reply empty. The company name, the last column, is not sent. A
			// null value appears as "null", for example "AlphaCode:X^...^LowDate:null^".
			for (int i = 0; row != null && i < FIELDS.length; i++)
				data.append(FIELDS[i]).append(':').append(row[i]).append('^');
			this.getOutput().write(ParseHTTPRequest.getOkResponse(data.toString()).getBytes());
		} catch (Exception e) {
			// A failure yields an empty OK reply before the exception is rethrown.
			this.getOutput().write(ParseHTTPRequest.getOkResponse("").getBytes());
			belmebexLogger.warn(e.getMessage());
			throw e;
		}
	}
}
