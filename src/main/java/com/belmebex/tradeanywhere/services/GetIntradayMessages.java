/*
 * Serves an intraday-messages request. execute requires a clientCode parameter, and
 * loadIntradayMessages passes it untrimmed to the GetIntradayCalls procedure. It sends back the
 * first column of every row, each followed by #. The connection is returned and nulled after
 * reading, so the catch block does not return it twice. Failures write an empty OK response and
 * rethrow.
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

public class GetIntradayMessages extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(GetIntradayMessages.class);

	private void loadIntradayMessages(OutputStream Output, String clientCode)
			throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		StringBuffer data = new StringBuffer();
		belmebexLogger
				.debug("getIntradayMessages: Request received for getIntradayMessages");

		try {

			conn = this.getTpConnPool().getConnection();
			String sql = " {CALL GetIntradayCalls(?) }";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, clientCode);
			rs = stmt.executeQuery();

			while (rs.next()) {
				String tmp = rs.getString(1);
				// Rows X and Y give "X#Y#". A null column is appended as the text null, and no
				// rows give an empty body.
				data.append(tmp + "#");
			}
			stmt.close();
			this.getTpConnPool().returnConnection(conn);
			conn = null;

			String retVal = ParseHTTPRequest.getOkResponse(data.toString());
			Output.write(retVal.getBytes());
		} catch (Exception e) {
			if (rs != null)
				rs = null;

			if (conn != null)
				this.getTpConnPool().returnConnection(conn);

			Output.write(ParseHTTPRequest.getOkResponse("").getBytes());

			throw e;
		}
	}

	@Override
	public void execute() throws Exception {
		String clientCode;

		if ((clientCode = this.getRequest().getParameter("clientCode")) == null) {
			this.getOutput()
					.write(ParseHTTPRequest.getErrorResponse(
							"getIntradayMessages: No clientCode specified", 500)
							.getBytes());
			return;
		}

		this.loadIntradayMessages(this.getOutput(), clientCode);

	}

}
