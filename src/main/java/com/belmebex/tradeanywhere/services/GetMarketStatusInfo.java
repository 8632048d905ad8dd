/*
 * Reports the current market status. execute takes no request parameters, and getMarketInformation
 * reads the single VARCHAR output of the getMarketStatus procedure and sends it as an OK response.
 * A null or empty result becomes an empty body. On failure an empty OK response is written and the
 * exception rethrown.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.sql.CallableStatement;
import java.sql.Connection;

public class GetMarketStatusInfo extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetMarketStatusInfo.class);

	private void getMarketInformation() throws Exception {
		Connection conn = null;
		CallableStatement stmt = null;

		String sqlMarketStatusInfo = " {call getMarketStatus(?)}";

		try {

			conn = this.getTpConnPool().getConnection();
			stmt = conn.prepareCall(sqlMarketStatusInfo);

			stmt.registerOutParameter(1, java.sql.Types.VARCHAR);

			stmt.execute();

			String marketStatus = stmt.getString(1);
			// The statement is closed and the connection returned before the response is written,
			// so the pooled connection is not held during the write.
			stmt.close();
			this.getTpConnPool().returnConnection(conn);
			conn = null;

			if (marketStatus == null || marketStatus.length() <= 0) {
				marketStatus = "";
			}

			marketStatus = ParseHTTPRequest.getOkResponse(marketStatus);

			this.getOutput().write(marketStatus.getBytes());

		} catch (Exception e) {

			if (conn != null)
				this.getTpConnPool().returnConnection(conn);
			this.getOutput().write(ParseHTTPRequest.getOkResponse("").getBytes());
			throw e;
		}

	}

	@Override
	public void execute() throws Exception {
		this.getMarketInformation();

	}
}
