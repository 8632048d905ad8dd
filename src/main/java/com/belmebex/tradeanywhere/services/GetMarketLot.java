/*
 * Looks up the market lot of one security. execute requires Security and Exchange, and
 * loadMarketLot calls the OREGetMarketLot procedure. It reads the lot size and an error code from
 * output parameters. The connection is returned and nulled after the call. Any exception writes an
 * empty OK response and is rethrown.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;

public class GetMarketLot extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(GetMarketLot.class);

	private void loadMarketLot(OutputStream Output, String Ticker,
			String exchange) throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		belmebexLogger.debug("getMarketLot: Request received for " + Ticker);

		try {

			conn = this.getTpConnPool().getConnection();
			// The inputs are the ticker (1) and exchange (5). The outputs are the lot (2,
			// INTEGER), an error code (3, INTEGER) and a VARCHAR (4).
			String sql = " {call [OREGetMarketLot] (?,?,?,?,?)}";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, Ticker);
			stmt.setString(5, exchange);
			stmt.registerOutParameter(2, java.sql.Types.INTEGER);
			stmt.registerOutParameter(3, java.sql.Types.INTEGER);
			stmt.registerOutParameter(4, java.sql.Types.VARCHAR);

			String data = "";
			stmt.execute();

			int marketLot = stmt.getInt(2);
			int errorCode = stmt.getInt(3);
			// Only error code 0 produces a body; a lot of 50, for example, gives "$success^50".
			// Any other code leaves data empty, so the reply becomes No data found.
			if (errorCode == 0) {
				data = "$success^" + marketLot;
			}
			stmt.close();
			this.getTpConnPool().returnConnection(conn);
			// Nulling conn after it goes back to the pool keeps the catch block from returning it
			// a second time.
			conn = null;
			if (data.length() <= 0) {
				data = "No data found\n";
			}

			data = ParseHTTPRequest.getOkResponse(data);

			Output.write(data.getBytes());

		} catch (Exception e) {

			if (conn != null)
				this.getTpConnPool().returnConnection(conn);
			Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
			throw e;
		}
	}

	@Override
	public void execute() throws Exception {

		String Ticker;
		String exchange = "";

		if ((Ticker = this.getRequest().getParameter("Security")) == null) {
			this.getOutput()
					.write(ParseHTTPRequest
							.getErrorResponse(
									"getMarketLot: No ticker list specified",
									500).getBytes());
			return;
		}

		if ((exchange = this.getRequest().getParameter("Exchange")) == null) {
			this.getOutput()
					.write(ParseHTTPRequest.getErrorResponse(
							"getMarketLot: No exchange specified", 500)
							.getBytes());
			return;
		}

		this.loadMarketLot(this.getOutput(), Ticker, exchange);

	}
}
